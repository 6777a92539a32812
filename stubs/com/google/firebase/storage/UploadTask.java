// Stand-in for Cloud Storage for Firebase's UploadTask (firebase-storage, not served).
package com.google.firebase.storage;

/**
 * Its TaskSnapshot carries no metadata or byte counts.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask() {
    }

    /** The finished upload. */
    public class TaskSnapshot {
    }
}
