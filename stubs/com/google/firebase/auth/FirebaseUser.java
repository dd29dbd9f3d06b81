// Stand-in for Firebase Authentication (the game's server), not the real SDK: the signed-in user
// that FirebaseAuth.getCurrentUser() returns. The app only tests it against null, so it has no
// members.
package com.google.firebase.auth;

public class FirebaseUser {
    FirebaseUser() {
    }
}
