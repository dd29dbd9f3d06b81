// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: the shrunk name
// of the value listener that d.a(m) reads a node once with.
package com.google.firebase.database;

public interface m {
    /**
     * The node as it is now (a snapshot of a missing node holds null).
     */
    void a(a_2 snapshot);

    /**
     * The read was cancelled. The in-memory database never cancels.
     */
    void a(b error);
}
