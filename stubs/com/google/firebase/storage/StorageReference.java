// Stand-in for Cloud Storage for Firebase's StorageReference (firebase-storage, not served): a
// path in the bucket folder kept by FirebaseStorage.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        List<String> segments = new ArrayList<>();
        for (String segment : (path + "/" + pathString).split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        return new StorageReference(storage, String.join("/", segments));
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private File file() {
        return new File(storage.bucket, path);
    }

    /** The files directly under this folder. */
    public Task<ListResult> listAll() {
        TaskCompletionSource<ListResult> source = new TaskCompletionSource<>();
        storage.worker.execute(() -> {
            List<StorageReference> items = new ArrayList<>();
            File[] files = file().listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    // Subfolders are skipped instead of being returned as prefixes, as the
                    // library's listAll does.
                    if (file.isFile()) items.add(child(file.getName()));
                }
            }
            source.setResult(new ListResult(items));
        });
        return source.getTask();
    }

    /**
     * A missing object fails with FileNotFoundException here, whereas the library fails with a
     * StorageException whose code is OBJECT_NOT_FOUND.
     */
    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        storage.worker.execute(() -> {
            if (file().delete()) {
                source.setResult(null);
            } else {
                source.setException(new FileNotFoundException("Object does not exist at location: " + path));
            }
        });
        return source.getTask();
    }

    /** Uploads the local file the file: URI names. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        storage.worker.execute(() -> {
            try {
                file().getParentFile().mkdirs();
                // Only the URI's path is read as a local file, unlike the library's putFile, which
                // also opens content: URIs; errors arrive as the raw exception, not as a
                // StorageException.
                Files.copy(new File(uri.getPath()).toPath(), file().toPath(), StandardCopyOption.REPLACE_EXISTING);
                task.source.setResult(task.new TaskSnapshot());
            } catch (Exception e) {
                task.source.setException(e);
            }
        });
        return task;
    }

    /** Downloads this object into the given local file. */
    public FileDownloadTask getFile(File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        storage.worker.execute(() -> {
            try {
                Files.copy(file().toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                task.source.setResult(task.new TaskSnapshot());
            } catch (Exception e) {
                task.source.setException(e);
            }
        });
        return task;
    }
}
