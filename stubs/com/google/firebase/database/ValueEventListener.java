// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: the value
// listener that DatabaseReference.addListenerForSingleValueEvent reads a node once with.
package com.google.firebase.database;

public interface ValueEventListener {
    /**
     * The node as it is now (a snapshot of a missing node holds null).
     */
    void onDataChange(DataSnapshot snapshot);

    /**
     * The read was cancelled. The in-memory database never cancels.
     */
    void onCancelled(DatabaseError error);
}
