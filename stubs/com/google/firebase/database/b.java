// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: the shrunk name
// under which the callbacks of d and m take a DatabaseError.
package com.google.firebase.database;

public class b extends DatabaseError {
}
