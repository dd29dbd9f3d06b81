// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: ONE in-memory
// JSON-like tree per process (maps, lists, strings, numbers, booleans), shared by every reference.
// Writes replace a node at once; null deletes it and parents left empty vanish. Numbers are kept
// as Long (whole) or Double, as the real server hands them back. Tests clear the tree with
// resetForTests() and seed other players through the app's own calls, for example
// FirebaseDatabase.a().b().a("users").a(id).a(map).
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final Object treeLock = new Object();
    /**
     * The whole database: null when empty, else a Map, List, String, Long, Double or Boolean.
     */
    private static Object tree;

    FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * Shrunk name of getInstance().
     */
    public static FirebaseDatabase a() {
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
    public d b() {
        return new d(new String[0]);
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
                if (node instanceof Map) {
                    node = ((Map<?, ?>) node).get(key);
                } else if (node instanceof List) {
                    List<?> list = (List<?>) node;
                    int index = indexOf(key);
                    node = (index >= 0 && index < list.size()) ? list.get(index) : null;
                } else {
                    return null;
                }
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
            // A list written into is kept as a map from index to element from then on; reading
            // it into a List field turns it back.
            map = new LinkedHashMap<>();
            if (node instanceof List) {
                List<?> list = (List<?>) node;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        map.put(String.valueOf(i), list.get(i));
                    }
                }
            }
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
     * Converts a value the app writes into tree form: a Map to a map, a List, Collection or
     * array to a list, String and Boolean as they are, whole numbers to Long, other numbers to
     * Double, an enum to its name, and any other object to a map of its public fields that are
     * not marked @Exclude. Nulls inside maps are dropped; empty maps and lists become null.
     */
    static Object toTree(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Byte || value instanceof Short || value instanceof Integer
                || value instanceof Long) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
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
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            boolean any = false;
            if (value instanceof Collection) {
                for (Object element : (Collection<?>) value) {
                    Object child = toTree(element);
                    any |= child != null;
                    list.add(child);
                }
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    Object child = toTree(Array.get(value, i));
                    any |= child != null;
                    list.add(child);
                }
            }
            return any ? list : null;
        }
        // A plain object: its public instance fields not marked @Exclude.
        Map<String, Object> map = new LinkedHashMap<>();
        boolean hasFields = false;
        for (Field field : value.getClass().getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                    || field.isAnnotationPresent(Exclude.class)) {
                continue;
            }
            hasFields = true;
            try {
                field.setAccessible(true);
                Object child = toTree(field.get(value));
                if (child != null) {
                    map.put(field.getName(), child);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("cannot read field " + field, e);
            }
        }
        if (!hasFields) {
            throw new IllegalArgumentException("no public fields to write in " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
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

    /**
     * The index a key names in a list, or -1 when it is not a whole number.
     */
    static int indexOf(String key) {
        if (key.isEmpty() || key.length() > 9) {
            return -1;
        }
        for (int i = 0; i < key.length(); i++) {
            if (!Character.isDigit(key.charAt(i))) {
                return -1;
            }
        }
        return Integer.parseInt(key);
    }
}
