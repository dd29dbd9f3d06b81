// Stand-in for Firebase Authentication (the game's server), not the real SDK: the shrunk name of
// a sign-in credential, made from a Facebook access token by f.a(String).
package com.google.firebase.auth;

public class b {
    final String token;

    b(String token) {
        this.token = token;
    }
}
