// Stand-in for Cloud Storage for Firebase's ListResult (firebase-storage, not served).
package com.google.firebase.storage;

import java.util.List;

/**
 * Holds only items; the library's ListResult also gives prefixes and a page token.
 */
public final class ListResult {
    private final List<StorageReference> items;

    ListResult(List<StorageReference> items) {
        this.items = items;
    }

    public List<StorageReference> getItems() {
        return items;
    }
}
