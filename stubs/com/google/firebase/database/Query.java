// Stands in for Firebase Realtime Database (firebase-database): a path in the in-memory tree
// of FirebaseDatabase, optionally filtered with orderByChild(key).equalTo(value).
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final List<String> path;
    final String orderKey;
    final String equalValue;

    Query(List<String> path, String orderKey, String equalValue) {
        this.path = path;
        this.orderKey = orderKey;
        this.equalValue = equalValue;
    }

    /**
     * Children stay in key order here; Firebase would sort them by this child.
     */
    public Query orderByChild(String key) { return new Query(path, key, equalValue); }
    public Query equalTo(String value) { return new Query(path, orderKey, value); }

    public ValueEventListener addValueEventListener(ValueEventListener l) {
        FirebaseDatabase.register(this, l, false);
        return l;
    }

    public void addListenerForSingleValueEvent(ValueEventListener l) {
        FirebaseDatabase.register(this, l, true);
    }

    /**
     * Drops the listener from every query, not only from this one as Firebase does.
     */
    public void removeEventListener(ValueEventListener l) { FirebaseDatabase.unregister(l); }

    DataSnapshot snapshot() {
        Object v = FirebaseDatabase.get(path);
        if (orderKey != null && equalValue != null && v instanceof Map) {
            Map<String, Object> m = new TreeMap<>();
            ((Map<?, ?>) v).forEach((k, c) -> {
                if (c instanceof Map && equalValue.equals(((Map<?, ?>) c).get(orderKey))) {
                    m.put((String) k, c);
                }
            });
            v = m.isEmpty() ? null : m;
        }
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), v);
    }
}
