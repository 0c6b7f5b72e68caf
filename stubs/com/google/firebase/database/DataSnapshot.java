// Stand-in for firebase-database's DataSnapshot: an immutable copy of one node of the in-process store.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * getValue returns a fresh copy on each call, and children come in plain string key order, whereas
 * Firebase puts integer-like keys first in numeric order.
 */
public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return FirebaseDatabase.copy(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromTree(FirebaseDatabase.copy(value), valueType);
    }

    public DataSnapshot child(String path) {
        return child(Query.split(path));
    }

    DataSnapshot child(List<String> path) {
        Object node = value;
        for (String k : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
        }
        return new DataSnapshot(path.isEmpty() ? key : path.get(path.size() - 1), node);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
