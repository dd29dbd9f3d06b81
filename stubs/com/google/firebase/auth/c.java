// Stand-in for Firebase Authentication (the game's server), not the real SDK: the shrunk name of
// the result of a sign-in, carried by the task that FirebaseAuth.a(b) returns.
package com.google.firebase.auth;

public class c {
    final FirebaseUser user;

    c(FirebaseUser user) {
        this.user = user;
    }
}
