// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: a reference is a
// path in the in-memory tree that FirebaseDatabase keeps. Every reference handed out is a d, the
// shrunk name the app also uses. Completions run at once and report no error (null).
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
        return new d(append(path, pathString));
    }

    /**
     * Sets the value of this node (see FirebaseDatabase.toTree for how it is converted), then
     * tells the listener, if any, with no error.
     */
    public void a(Object value, CompletionListener listener) {
        FirebaseDatabase.write(path, value);
        if (listener != null) {
            listener.onComplete(null, this);
        }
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
