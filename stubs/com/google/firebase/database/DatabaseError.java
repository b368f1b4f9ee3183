// Stands in for Firebase Realtime Database (firebase-database): the in-memory tree never
// fails, so this is never produced.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) { this.message = message; }
    public String getMessage() { return message; }
}
