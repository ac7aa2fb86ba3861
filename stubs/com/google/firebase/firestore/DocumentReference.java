/* Stand-in for the Firestore SDK's DocumentReference, over the in-memory store of FirebaseFirestore. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.Collections;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(store, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        return store.deliver(store.snapshot(path), null);
    }

    /** Replaces the document with the fields of a map. */
    public Task<Void> set(Object data) {
        // A non-Map throws ClassCastException here; the SDK also maps plain objects' fields.
        return store.set(path, (Map<?, ?>) data);
    }

    /** Fails with NOT_FOUND when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        return store.update(path, data);
    }

    public Task<Void> update(String field, Object value) {
        return store.update(path, Collections.singletonMap(field, value));
    }

    public Task<Void> delete() {
        return store.delete(path);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return store.watch(path, false, () -> listener.onEvent(store.snapshot(path), null));
    }
}
