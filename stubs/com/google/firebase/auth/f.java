// Stand-in for Firebase Authentication (the game's server), not the real SDK: the shrunk name of
// the Facebook credential provider.
package com.google.firebase.auth;

public class f {
    private f() {
    }

    /**
     * Makes a sign-in credential from a Facebook access token. The token is checked when the
     * credential is used, by FirebaseAuth.a(b).
     */
    public static b a(String token) {
        return new b(token);
    }
}
