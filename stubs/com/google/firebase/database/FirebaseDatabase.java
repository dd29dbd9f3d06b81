// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: ONE in-memory
// JSON-like tree per process (maps, lists, strings, numbers, booleans), shared by every reference.
// Writes replace a node at once; null deletes it and parents left empty vanish. Numbers are kept
// as Long, as the real server hands whole numbers back. Tests clear the tree with
// resetForTests() and seed other players through the app's own calls, for example
// FirebaseDatabase.getInstance().getReference().child("users").child(id).setValue(map).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final Object treeLock = new Object();
    /**
     * The whole database: null when empty, else a Map, List, String, Long or Boolean.
     */
    private static Object tree;

    FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * Accepted at any time and does nothing: the tree lives as long as the process.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    /**
     * The root reference.
     */
    public DatabaseReference getReference() {
        return new DatabaseReference(new String[0]);
    }

    /**
     * Seam for tests: empties the whole database.
     */
    public static void resetForTests() {
        synchronized (treeLock) {
            tree = null;
        }
    }

    /**
     * A copy of the node at path, or null when it is missing.
     */
    static Object read(String[] path) {
        synchronized (treeLock) {
            Object node = tree;
            for (String key : path) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(key);
            }
            return copy(node);
        }
    }

    /**
     * Replaces the node at path with value, converted to tree form. A null (or empty) value
     * deletes the node, and parents left empty vanish with it.
     */
    static void write(String[] path, Object value) {
        Object converted = toTree(value);
        synchronized (treeLock) {
            tree = put(tree, path, 0, converted);
        }
    }

    private static Object put(Object node, String[] path, int depth, Object value) {
        if (depth == path.length) {
            return value;
        }
        Map<String, Object> map;
        if (node instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> existing = (Map<String, Object>) node;
            map = existing;
        } else {
            map = new LinkedHashMap<>();
        }
        Object child = put(map.get(path[depth]), path, depth + 1, value);
        if (child == null) {
            map.remove(path[depth]);
        } else {
            map.put(path[depth], child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * Converts a value the app writes into tree form: a Map to a map and a List to a list of
     * converted values, an Integer to a Long, String and Boolean as they are. Nulls inside maps
     * are dropped; empty maps and lists become null.
     */
    static Object toTree(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(toTree(element));
            }
            return list.isEmpty() ? null : list;
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        // Any other object, such as an instance of an app class, is stored as it is; the real SDK
        // serializes it from its public fields and getters.
        return value;
    }

    /**
     * A deep copy of a node in tree form.
     */
    static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                map.put((String) entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (node instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) node) {
                list.add(copy(element));
            }
            return list;
        }
        return node;
    }
}
