// Stand-in for Firebase Authentication (the game's server), not the real SDK: the result
// of a sign-in, the type of the task that FirebaseAuth.signInWithCredential returns. The app
// reads none of it, so it has no members.
package com.google.firebase.auth;

public interface AuthResult {
}
