// Stands in for Firebase Realtime Database (firebase-database): an in-memory tree for the
// process (no server); listener calls are posted later to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    static final Map<String, Object> ROOT = new TreeMap<>();
    static final List<Object[]> REGS = new ArrayList<>(); // {Query, listener, Boolean single}

    public static FirebaseDatabase getInstance() { return INSTANCE; }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(split(new ArrayList<>(), path));
    }

    /**
     * Segments are not checked here, whereas Firebase throws on paths with characters such as '.',
     * '#', '$', '[' or ']'.
     */
    static List<String> split(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        for (String s : (path == null ? "" : path).split("/")) {
            if (!s.isEmpty()) out.add(s);
        }
        return out;
    }

    static Object get(List<String> path) {
        Object node = ROOT;
        for (String s : path) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node == ROOT && ROOT.isEmpty() ? null : copy(node);
    }

    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = new TreeMap<>();
        ((Map<?, ?>) v).forEach((k, c) -> m.put((String) k, copy(c)));
        return m;
    }

    @SuppressWarnings("unchecked")
    static void set(List<String> path, Object value) {
        Object v = convert(value);
        if (path.isEmpty()) {
            ROOT.clear();
            if (v instanceof Map) ROOT.putAll((Map<String, Object>) v);
        } else {
            put(ROOT, path, 0, v);
        }
        for (Object[] r : new ArrayList<>(REGS)) {
            List<String> l = ((Query) r[0]).path;
            int n = Math.min(l.size(), path.size());
            // Every listener on an ancestor or descendant path runs again even when its data did
            // not change; Firebase raises events only for actual changes.
            if (l.subList(0, n).equals(path.subList(0, n))) post(r);
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> m, List<String> path, int i, Object v) {
        String k = path.get(i);
        if (i == path.size() - 1) {
            if (v == null) m.remove(k); else m.put(k, v);
            return;
        }
        Object c = m.get(k);
        if (!(c instanceof Map)) {
            if (v == null) return;
            m.put(k, c = new TreeMap<String, Object>());
        }
        put((Map<String, Object>) c, path, i + 1, v);
        if (((Map<?, ?>) c).isEmpty()) m.remove(k);
    }

    static Object convert(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Integer || v instanceof Long) return ((Number) v).longValue();
        if (v instanceof Number) return ((Number) v).doubleValue();
        Map<String, Object> m = new TreeMap<>();
        if (v instanceof Map) {
            ((Map<?, ?>) v).forEach((k, c) -> putIfSet(m, String.valueOf(k), convert(c)));
        } else {
            // Reads only public instance fields, whereas Firebase's own mapper also reads public
            // getters.
            for (Field f : v.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                try {
                    putIfSet(m, f.getName(), convert(f.get(v)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return m.isEmpty() ? null : m;
    }

    private static void putIfSet(Map<String, Object> m, String k, Object v) {
        if (v != null) m.put(k, v);
    }

    static void register(Query q, ValueEventListener l, boolean single) {
        Object[] r = {q, l, single};
        REGS.add(r);
        post(r);
    }

    static void unregister(ValueEventListener l) { REGS.removeIf(r -> r[1] == l); }

    private static void post(Object[] r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!REGS.contains(r)) return;
            if ((Boolean) r[2]) REGS.remove(r);
            ((ValueEventListener) r[1]).onDataChange(((Query) r[0]).snapshot());
        });
    }
}
