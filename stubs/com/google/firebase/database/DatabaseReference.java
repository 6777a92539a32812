// Stand-in for the Firebase Realtime Database's DatabaseReference (firebase-database, not served):
// a path in the tree kept by FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // No key check here; Firebase throws DatabaseException for paths containing '.', '#', '$',
        // '[' or ']'.
        String joined = path + "/" + pathString;
        return new DatabaseReference(database, String.join("/", FirebaseDatabase.segments(joined)));
    }

    /** Writes the value (an object's fields, by Gson) at this path; null removes it. */
    public Task<Void> setValue(Object value) {
        return database.setValue(path, value);
    }

    /** Delivers the value at this path now and again after every change to it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueEventListener(path, listener);
        return listener;
    }

    /** Delivers the value at this path once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addListenerForSingleValueEvent(path, listener);
    }
}
