// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: an error of a
// database operation. The in-memory database never fails, so none is ever handed out.
package com.google.firebase.database;

public class DatabaseError {
    @Override
    public String toString() {
        return "DatabaseError";
    }
}
