// Stand-in for firebase-database's FirebaseDatabase: one in-process tree store per process (no
// server). Reset it with getInstance().getReference().setValue(null).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * The store lives only in memory with no server or persistence. Listeners hear only when their
 * query's value differs from the last one delivered, and each delivery is posted to the main
 * looper.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // null, or a tree of TreeMap<String, Object> / String / Long / Double / Boolean
    private Object root;
    private final List<Listening> listenings = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** A copy of the tree at path, or null. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Puts an already converted value at path and tells the listeners whose data changed. */
    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
        for (Listening l : listenings) {
            Object now = l.query.currentValue();
            if (!Objects.equals(now, l.last)) {
                l.last = now;
                deliver(l.listener, l.query.getKeyOfPath(), now);
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean lasting) {
        Object now = query.currentValue();
        if (lasting) {
            Listening l = new Listening();
            l.query = query;
            l.listener = listener;
            l.last = now;
            listenings.add(l);
        }
        deliver(listener, query.getKeyOfPath(), now);
    }

    synchronized void unlisten(ValueEventListener listener) {
        // Removes the listener from every query it was added to, unlike Firebase, which removes it
        // only from the query it is called on.
        listenings.removeIf(l -> l.listener == listener);
    }

    private static void deliver(ValueEventListener listener, String key, Object value) {
        DataSnapshot snapshot = new DataSnapshot(key, value);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> out = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            out.put((String) e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    private static class Listening {
        Query query;
        ValueEventListener listener;
        Object last;
    }
}
