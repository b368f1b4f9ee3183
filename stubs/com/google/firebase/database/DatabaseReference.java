// Stands in for Firebase Realtime Database (firebase-database): writes go to the in-memory
// tree of FirebaseDatabase and notify concerned listeners (posted later).
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) { super(path, null, null); }

    public DatabaseReference child(String path) {
        return new DatabaseReference(FirebaseDatabase.split(this.path, path));
    }

    /**
     * This stub returns no Task, unlike the SDK.
     */
    public void setValue(Object value) { FirebaseDatabase.set(path, value); }
    public void removeValue() { setValue(null); }
}
