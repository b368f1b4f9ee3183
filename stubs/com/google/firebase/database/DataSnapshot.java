// Stands in for Firebase Realtime Database (firebase-database): an immutable copy of a node
// of the in-memory tree (String/Boolean/Long/Double leaf or sorted map).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }
    public boolean exists() { return value != null; }

    public DataSnapshot child(String path) {
        String k = key;
        Object v = value;
        for (String s : FirebaseDatabase.split(new ArrayList<>(), path)) {
            k = s;
            v = v instanceof Map ? ((Map<?, ?>) v).get(s) : null;
        }
        return new DataSnapshot(k, v);
    }

    /**
     * A map asked for as any other class gives null here, whereas Firebase maps it onto that
     * class's fields and setters.
     */
    public <T> T getValue(Class<T> type) {
        if (type.isInstance(value)) return type.cast(FirebaseDatabase.copy(value));
        boolean scalar = value instanceof Long || value instanceof Double
                || value instanceof Boolean;
        return type == String.class && scalar ? type.cast(String.valueOf(value)) : null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((k, v) -> out.add(new DataSnapshot((String) k, v)));
        }
        return out;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }
}
