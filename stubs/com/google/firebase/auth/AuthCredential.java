// Stand-in for Firebase Authentication (the game's server), not the real SDK: a sign-in
// credential, made from a Facebook access token by FacebookAuthProvider.getCredential(String).
package com.google.firebase.auth;

public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
