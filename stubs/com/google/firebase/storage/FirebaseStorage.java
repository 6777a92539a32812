// Stand-in for Cloud Storage for Firebase (firebase-storage; the server cannot be had). The bucket
// is kept for real in the folder <dir>/storage on this machine, where <dir> is the system property
// "firebase.standin.dir" (default: <java.io.tmpdir>/firebase-standin), shared with the Realtime
// Database stand-in; a run points it with -Dfirebase.standin.dir=/some/folder or
// System.setProperty before first use. Transfers run on one worker thread; their results come
// back as served play-services Tasks, whose listeners run on the main thread.
package com.google.firebase.storage;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    final File bucket;
    final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FirebaseStorageWorker");
        thread.setDaemon(true);
        return thread;
    });

    private FirebaseStorage(File dir) {
        this.bucket = new File(dir, "storage");
    }

    /**
     * No FirebaseApp needs to be initialized here, whereas the library's getInstance throws
     * IllegalStateException without a default app.
     */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage(new File(System.getProperty("firebase.standin.dir",
                    new File(System.getProperty("java.io.tmpdir"), "firebase-standin").getPath())));
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
