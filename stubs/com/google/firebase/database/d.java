// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: the shrunk name
// of DatabaseReference with its shrunk members. Writes change the in-memory tree at once; the
// read-once listener and the completion listener run at once on the calling thread.
package com.google.firebase.database;

public class d extends DatabaseReference {
    d(String[] path) {
        super(path);
    }

    /**
     * Child reference (shrunk name of child).
     */
    public d a(String pathString) {
        return new d(append(path, pathString));
    }

    /**
     * Keep synced: the in-memory tree is always in sync, so this does nothing.
     */
    public void a(boolean keepSynced) {
    }

    /**
     * Sets the value of this node (null deletes it).
     */
    public void a(Object value) {
        FirebaseDatabase.write(path, value);
    }

    /**
     * Sets the value of this node, then tells the listener with no error.
     */
    public void a(Object value, a_2 listener) {
        FirebaseDatabase.write(path, value);
        if (listener != null) {
            listener.a(null, this);
        }
    }

    /**
     * Removes this node; parents left empty vanish too.
     */
    public void a() {
        FirebaseDatabase.write(path, null);
    }

    /**
     * Reads the node once: the listener gets a snapshot of it as it is now, with its key.
     */
    public void a(m listener) {
        Object value = FirebaseDatabase.read(path);
        listener.a(new com.google.firebase.database.a_2(key(), value));
    }

    /**
     * Shrunk name of the completion listener.
     */
    public interface a_2 {
        void a(b error, d ref);
    }
}
