// Stand-in for Firebase Realtime Database (the game's server), not the real SDK: a copy of one
// node of the in-memory tree, taken when it was read. getValue(Class) turns it into the type the
// app asks for; a class is filled field by field from the node's keys.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
     * The node as the given type, or null when the node is missing. For a class other than
     * String, Boolean, the number types, Map, List and Object: a new instance made with its
     * no-arg constructor (private classes too), whose public fields not marked @Exclude are set
     * from the keys of the same name. Numbers become the field's number type, lists become List,
     * and keys without a field are ignored.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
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
        if (type == String.class) {
            if (node instanceof String) {
                return node;
            }
            throw mismatch(node, type);
        }
        if (type == boolean.class || type == Boolean.class) {
            if (node instanceof Boolean) {
                return node;
            }
            throw mismatch(node, type);
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            if (!(node instanceof Number)) {
                throw mismatch(node, type);
            }
            Number number = (Number) node;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == short.class || type == Short.class) {
                return number.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                return number.byteValue();
            } else if (type.isInstance(number)) {
                return number;
            }
            throw mismatch(node, type);
        }
        if (type.isEnum()) {
            if (node instanceof String) {
                for (Object constant : type.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(node)) {
                        return constant;
                    }
                }
            }
            throw mismatch(node, type);
        }
        if (Collection.class.isAssignableFrom(type)) {
            Type elementType = typeArgument(genericType, 0);
            Collection<Object> collection = Set.class.isAssignableFrom(type) ? new HashSet<>() : new ArrayList<>();
            if (!type.isInstance(collection)) {
                throw mismatch(node, type);
            }
            for (Object element : asList(node, type)) {
                collection.add(convert(element, rawClass(elementType), elementType));
            }
            return collection;
        }
        if (Map.class.isAssignableFrom(type)) {
            if (!(node instanceof Map) || !type.isAssignableFrom(LinkedHashMap.class)) {
                throw mismatch(node, type);
            }
            Type valueType = typeArgument(genericType, 1);
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                map.put((String) entry.getKey(), convert(entry.getValue(), rawClass(valueType), valueType));
            }
            return map;
        }
        if (!(node instanceof Map)) {
            throw mismatch(node, type);
        }
        return toObject((Map<?, ?>) node, type);
    }

    private static Object toObject(Map<?, ?> node, Class<?> type) {
        Object instance;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("class " + type.getName() + " needs a no-arg constructor", e);
        }
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                    || Modifier.isTransient(modifiers) || field.isAnnotationPresent(Exclude.class)
                    || !node.containsKey(field.getName())) {
                continue;
            }
            Object fieldValue = convert(node.get(field.getName()), field.getType(), field.getGenericType());
            if (fieldValue == null && field.getType().isPrimitive()) {
                continue;
            }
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
     * A list node as it is, or a map whose keys are all indexes as the list it was written from
     * (missing indexes are null).
     */
    private static List<?> asList(Object node, Class<?> type) {
        if (node instanceof List) {
            return (List<?>) node;
        }
        if (node instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) node;
            int size = 0;
            for (Object k : map.keySet()) {
                int index = FirebaseDatabase.indexOf((String) k);
                if (index < 0) {
                    throw mismatch(node, type);
                }
                size = Math.max(size, index + 1);
            }
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                list.add(map.get(String.valueOf(i)));
            }
            return list;
        }
        throw mismatch(node, type);
    }

    private static Type typeArgument(Type genericType, int index) {
        if (genericType instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) genericType).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static IllegalArgumentException mismatch(Object node, Class<?> type) {
        return new IllegalArgumentException("cannot convert " + node.getClass().getSimpleName()
                + " value " + node + " to " + type.getName());
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
