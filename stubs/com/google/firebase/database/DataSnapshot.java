// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: a copy of one
// node of the in-memory tree, taken when it was read. getValue(Class) turns it into the type the
// app asks for; a class is filled field by field from the node's keys.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    final String key;
    /**
     * The node in tree form (see FirebaseDatabase), or null when it is missing.
     */
    final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    /**
     * The node as the given type, or null when the node is missing: Object (the node in tree
     * form), String, Boolean, int or Integer, a List of one of these, or a class made with its
     * no-arg constructor (private classes too), whose public fields are set from the keys of the
     * same name; keys without a field are ignored.
     */
    public <T> T getValue(Class<T> valueType) {
        @SuppressWarnings("unchecked")
        T result = (T) convert(value, valueType, valueType);
        return result;
    }

    private static Object convert(Object node, Class<?> type, Type genericType) {
        if (node == null) {
            return null;
        }
        if (type == Object.class) {
            return FirebaseDatabase.copy(node);
        }
        if (type == int.class || type == Integer.class) {
            // A value outside the int range wraps silently here; the real mapper throws a
            // DatabaseException instead.
            return ((Number) node).intValue();
        }
        if (type == List.class) {
            Class<?> elementType = (Class<?>) ((ParameterizedType) genericType).getActualTypeArguments()[0];
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) node) {
                list.add(convert(element, elementType, elementType));
            }
            return list;
        }
        if (type == String.class || type == Boolean.class) {
            return type.cast(node);
        }
        // A primitive boolean, long or double field lands here and fails with ClassCastException,
        // while the real mapper converts such values.
        return toObject((Map<?, ?>) node, type);
    }

    private static Object toObject(Map<?, ?> node, Class<?> type) {
        Object instance;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            // The real SDK throws DatabaseException, not IllegalArgumentException, for a class
            // without a no-arg constructor.
            throw new IllegalArgumentException("class " + type.getName() + " needs a no-arg constructor", e);
        }
        for (Field field : type.getFields()) {
            if (!node.containsKey(field.getName())) {
                continue;
            }
            Object fieldValue = convert(node.get(field.getName()), field.getType(), field.getGenericType());
            try {
                // The class itself may be private (User.DatabaseUser is), so access is forced.
                field.setAccessible(true);
                field.set(instance, fieldValue);
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("cannot set field " + field, e);
            }
        }
        return instance;
    }

    /**
     * The key of the node (null for the root).
     */
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
