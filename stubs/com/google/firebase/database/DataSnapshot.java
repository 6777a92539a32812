// Stand-in for the Firebase Realtime Database's DataSnapshot (firebase-database, not served): the
// JSON value at a path when it was read.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final JsonElement value;
    private final Gson gson;

    DataSnapshot(JsonElement value, Gson gson) {
        this.value = value;
        this.gson = gson;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            // Children come in the JSON object's stored order here; Firebase orders them by key.
            for (Map.Entry<String, JsonElement> child : value.getAsJsonObject().entrySet()) {
                children.add(new DataSnapshot(child.getValue(), gson));
            }
        }
        return children;
    }

    /** Rebuilds an object of the given class from the value's fields. */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : gson.fromJson(value, valueType);
    }
}
