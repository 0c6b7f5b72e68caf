// Part of the firebase-database stand-in (no public counterpart): turns values into the store's tree
// (Map / String / Long / Double / Boolean) and back; POJOs go by public fields, getters and setters.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

class ValueMapper {

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Characters and enums become strings here, an enum by its toString; the Firebase client
        // rejects Characters and writes an enum by its name().
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        Map<String, Object> tree = new TreeMap<>();
        // Collections become maps keyed "0", "1" and so on, and fromTree hands such a map back
        // unchanged for Object, while the Firebase client returns a List when the keys run in
        // sequence.
        if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putIfSet(tree, String.valueOf(i++), toTree(item));
            }
        } else {
            Map<?, ?> map = value instanceof Map ? (Map<?, ?>) value : properties(value);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                putIfSet(tree, String.valueOf(e.getKey()), toTree(e.getValue()));
            }
        }
        return tree.isEmpty() ? null : tree;
    }

    private static void putIfSet(Map<String, Object> tree, String key, Object value) {
        if (value != null) {
            tree.put(key, value);
        }
    }

    private static Map<String, Object> properties(Object pojo) {
        Map<String, Object> props = new LinkedHashMap<>();
        try {
            for (Field f : pojo.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    props.put(f.getName(), f.get(pojo));
                }
            }
            for (Method m : pojo.getClass().getMethods()) {
                String name = propertyName(m, "get", "is");
                if (name != null && m.getParameterCount() == 0 && m.getReturnType() != void.class
                        && !Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() != Object.class
                        && (!m.getName().startsWith("is") || m.getReturnType() == boolean.class
                        || m.getReturnType() == Boolean.class)) {
                    props.put(name, m.invoke(pojo));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + pojo.getClass().getName(), e);
        }
        return props;
    }

    /** getFooBar / setFooBar / isFooBar -> fooBar; null for other names. */
    private static String propertyName(Method m, String... prefixes) {
        for (String prefix : prefixes) {
            String n = m.getName();
            if (n.startsWith(prefix) && n.length() > prefix.length()) {
                char[] chars = n.substring(prefix.length()).toCharArray();
                for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                    chars[i] = Character.toLowerCase(chars[i]);
                }
                return new String(chars);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        if (type == Object.class || type.isInstance(value)) {
            return (T) value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Long.class || type == long.class) {
                return (T) Long.valueOf(n.longValue());
            }
            if (type == Integer.class || type == int.class) {
                // An out-of-range long is truncated by intValue here, where the Firebase client
                // throws.
                return (T) Integer.valueOf(n.intValue());
            }
            if (type == Double.class || type == double.class) {
                return (T) Double.valueOf(n.doubleValue());
            }
            if (type == Float.class || type == float.class) {
                return (T) Float.valueOf(n.floatValue());
            }
        }
        if (value instanceof Boolean && type == boolean.class) {
            return (T) value;
        }
        // A stored String is never turned into an enum constant here, so enum targets fail, while
        // the Firebase client converts them.
        if (!(value instanceof Map) || type.isPrimitive() || type == String.class
                || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            throw new IllegalArgumentException("Failed to convert a value of type "
                    + value.getClass().getName() + " to " + type.getName());
        }
        return toPojo((Map<?, ?>) value, type);
    }

    private static <T> T toPojo(Map<?, ?> map, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T pojo = constructor.newInstance();
            Map<String, Method> setters = new LinkedHashMap<>();
            for (Method m : type.getMethods()) {
                String name = propertyName(m, "set");
                if (name != null && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) {
                    setters.put(name, m);
                }
            }
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String name = (String) e.getKey();
                Method setter = setters.get(name);
                if (setter != null) {
                    setter.invoke(pojo, fromTree(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                try {
                    Field f = type.getField(name);
                    if (!Modifier.isStatic(f.getModifiers())) {
                        f.set(pojo, fromTree(e.getValue(), f.getType()));
                    }
                } catch (NoSuchFieldException ignored) {
                    // values with neither a setter nor a field are skipped
                }
            }
            return pojo;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot make a " + type.getName() + " from the stored value", e);
        }
    }
}
