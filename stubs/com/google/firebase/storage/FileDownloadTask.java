// Stand-in for Cloud Storage for Firebase's FileDownloadTask (firebase-storage, not served).
package com.google.firebase.storage;

/**
 * Its TaskSnapshot has no byte counts, unlike the library's.
 */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask() {
    }

    /** The finished download. */
    public class TaskSnapshot {
    }
}
