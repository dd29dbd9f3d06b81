// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: the shrunk name
// of DataSnapshot, with b() for the key of the node it was read from.
package com.google.firebase.database;

public class a_2 extends DataSnapshot {
    a_2(String key, Object value) {
        super(key, value);
    }

    /**
     * The key of the node (null for the root).
     */
    public String b() {
        return key;
    }
}
