// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: a reference is a
// path in the in-memory tree that FirebaseDatabase keeps. Writes change the tree at once; the
// read-once listener and the completion listener run at once on the calling thread, and
// completions report no error (null).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseReference {
    final String[] path;

    DatabaseReference(String[] path) {
        this.path = path;
    }

    /**
     * The reference to a child; pathString may hold several keys split by '/'.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(append(path, pathString));
    }

    /**
     * Keep synced: the in-memory tree is always in sync, so this does nothing.
     */
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * Sets the value of this node (null deletes it).
     */
    public void setValue(Object value) {
        FirebaseDatabase.write(path, value);
    }

    /**
     * Sets the value of this node (see FirebaseDatabase.toTree for how it is converted), then
     * tells the listener, if any, with no error.
     */
    public void setValue(Object value, CompletionListener listener) {
        FirebaseDatabase.write(path, value);
        if (listener != null) {
            listener.onComplete(null, this);
        }
    }

    /**
     * Removes this node; parents left empty vanish too.
     */
    public void removeValue() {
        FirebaseDatabase.write(path, null);
    }

    /**
     * Reads the node once: the listener gets a snapshot of it as it is now, with its key.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value = FirebaseDatabase.read(path);
        listener.onDataChange(new DataSnapshot(key(), value));
    }

    /**
     * The last key of the path, or null for the root.
     */
    String key() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    static String[] append(String[] path, String pathString) {
        if (pathString == null) {
            throw new NullPointerException("child path is null");
        }
        List<String> keys = new ArrayList<>(Arrays.asList(path));
        // Keys are not checked here; the real child() throws DatabaseException for keys holding
        // '.', '#', '$', '[' or ']'.
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys.toArray(new String[0]);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
