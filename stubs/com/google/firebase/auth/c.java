// Stand-in for Firebase Authentication (the game's server), not the real SDK: the shrunk name of
// the result of a sign-in, the type of the task that FirebaseAuth.a(b) returns. The app reads
// none of it, so it has no members.
package com.google.firebase.auth;

public class c {
}
