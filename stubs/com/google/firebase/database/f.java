// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: the shrunk name
// of FirebaseDatabase, so f.a().b() is the same root reference as FirebaseDatabase.a().b().
package com.google.firebase.database;

public class f extends FirebaseDatabase {
    private f() {
    }
}
