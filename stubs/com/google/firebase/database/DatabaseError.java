// Stand-in for the Firebase Realtime Database's DatabaseError (firebase-database, not served). The
// local tree never refuses a listener, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
