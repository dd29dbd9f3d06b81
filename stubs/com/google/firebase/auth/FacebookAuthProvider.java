// Stand-in for Firebase Authentication (the game's server), not the real SDK: the Facebook
// credential provider.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    /**
     * Makes a sign-in credential from a Facebook access token. The token is checked when the
     * credential is used, by FirebaseAuth.signInWithCredential.
     */
    public static AuthCredential getCredential(String token) {
        return new AuthCredential(token);
    }
}
