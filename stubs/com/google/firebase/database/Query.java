// Stand-in for firebase-database's Query: a path in the in-process store, optionally filtered by
// orderByChild(key).equalTo(value).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final Object equalValue;

    Query(FirebaseDatabase database, List<String> path, String orderBy, Object equalValue) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalValue = equalValue;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, null);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    String getKeyOfPath() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    Object currentValue() {
        Object value = database.read(path);
        // With orderByChild alone, or equalTo alone, the whole node comes back in key order,
        // whereas Firebase orders orderByChild results by that child's value.
        if (orderBy == null || equalValue == null) {
            return value;
        }
        if (!(value instanceof Map)) {
            return null;
        }
        Map<String, Object> kept = new TreeMap<>();
        List<String> childPath = split(orderBy);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object field = new DataSnapshot(null, e.getValue()).child(childPath).getValue();
            if (equalValue.equals(field)) {
                kept.put((String) e.getKey(), e.getValue());
            }
        }
        return kept.isEmpty() ? null : kept;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }
}
