// Stand-in for the Firebase Realtime Database client (firebase-database; the server cannot be
// had). The JSON tree is kept for real in <dir>/database.json on this machine, where <dir> is the
// system property "firebase.standin.dir" (default: <java.io.tmpdir>/firebase-standin); a run
// points it with -Dfirebase.standin.dir=/some/folder or System.setProperty before first use.
// Reads and writes go through one worker thread, like the SDK's run loop; write results and
// listener events come back on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** Dates are kept as epoch milliseconds. */
    final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(date.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
            .create();
    private final File file;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "FirebaseDatabaseWorker");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Registration> listeners = new ArrayList<>();
    private JsonObject root;

    private FirebaseDatabase(File dir) {
        this.file = new File(dir, "database.json");
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase(new File(System.getProperty("firebase.standin.dir",
                    new File(System.getProperty("java.io.tmpdir"), "firebase-standin").getPath())));
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    Task<Void> setValue(String path, Object value) {
        JsonElement json = value == null ? null : gson.toJsonTree(value);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        worker.execute(() -> {
            try {
                List<Registration> watching = listenersOn(path);
                List<JsonElement> before = new ArrayList<>();
                for (Registration registration : watching) {
                    JsonElement old = read(registration.path);
                    before.add(old == null ? null : old.deepCopy());
                }
                write(path, json);
                for (int i = 0; i < watching.size(); i++) {
                    JsonElement after = read(watching.get(i).path);
                    if (after == null ? before.get(i) != null : !after.equals(before.get(i))) {
                        deliver(watching.get(i).listener, after);
                    }
                }
                source.setResult(null);
            } catch (IOException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    void addValueEventListener(String path, ValueEventListener listener) {
        worker.execute(() -> {
            synchronized (listeners) {
                listeners.add(new Registration(path, listener));
            }
            try {
                deliver(listener, read(path));
            } catch (IOException e) {
                // A read failure is rethrown on the worker thread here and the listener hears
                // nothing; Firebase reports failures to the listener through onCancelled.
                throw new RuntimeException(e);
            }
        });
    }

    void addListenerForSingleValueEvent(String path, ValueEventListener listener) {
        worker.execute(() -> {
            try {
                deliver(listener, read(path));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private List<Registration> listenersOn(String path) {
        List<Registration> found = new ArrayList<>();
        synchronized (listeners) {
            for (Registration registration : listeners) {
                if (isWithin(path, registration.path) || isWithin(registration.path, path)) found.add(registration);
            }
        }
        return found;
    }

    private static boolean isWithin(String path, String ancestor) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    private void deliver(ValueEventListener listener, JsonElement value) {
        DataSnapshot snapshot = new DataSnapshot(value == null ? null : value.deepCopy(), gson);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    private JsonObject root() throws IOException {
        if (root == null) {
            root = file.exists()
                    ? JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
        }
        return root;
    }

    private JsonElement read(String path) throws IOException {
        JsonElement node = root();
        for (String segment : segments(path)) {
            // A path below a JSON array (Gson writes lists as arrays) reads as null here; Firebase
            // stores list items under the keys 0, 1, 2 and reads them by path.
            if (node == null || !node.isJsonObject()) return null;
            node = node.getAsJsonObject().get(segment);
        }
        return node;
    }

    /** Sets or (with null) removes the value at path; parents left empty are removed too. */
    private void write(String path, JsonElement value) throws IOException {
        String[] segments = segments(path);
        if (segments.length == 0) {
            // A non-object value written at the root empties the tree here; Firebase keeps a
            // primitive at the root as it is.
            root = value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
        } else {
            JsonObject[] parents = new JsonObject[segments.length];
            JsonObject node = root();
            for (int i = 0; i < segments.length - 1; i++) {
                parents[i] = node;
                JsonElement next = node.get(segments[i]);
                if (next == null || !next.isJsonObject()) {
                    next = new JsonObject();
                    node.add(segments[i], next);
                }
                node = next.getAsJsonObject();
            }
            parents[segments.length - 1] = node;
            if (value == null || value.isJsonNull()) {
                node.remove(segments[segments.length - 1]);
                for (int i = segments.length - 2; i >= 0 && parents[i + 1].size() == 0; i--) {
                    parents[i].remove(segments[i]);
                }
            } else {
                // An empty object is stored as it is here, while Firebase treats it as null and
                // removes the node.
                node.add(segments[segments.length - 1], value);
            }
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    static String[] segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) segments.add(segment);
        }
        return segments.toArray(new String[0]);
    }
}
