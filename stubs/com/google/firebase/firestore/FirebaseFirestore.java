/*
 * Stand-in for the Cloud Firestore Android SDK (com.google.firebase:firebase-firestore), whose SDK no
 * registry here serves and whose server cannot be had: one in-memory document store per FirebaseApp,
 * with only the members this app calls. Writes apply at once; results and listener calls arrive on the
 * main thread through play-services-tasks Tasks, as the SDK's do.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final FirebaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Document path ("rides/3/users/uid") to its fields; sorted, so a collection lists by document id. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new ArrayList<>();

    private FirebaseFirestore(FirebaseApp app) {
        this.app = app;
    }

    /** The store of the default FirebaseApp; like the SDK, fails when Firebase is not initialised. */
    public static synchronized FirebaseFirestore getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseFirestore(app);
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    // ---- used by the references and queries of this package ----

    synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> fields = documents.get(path);
        return new DocumentSnapshot(this, path, fields == null ? null : new HashMap<>(fields));
    }

    synchronized List<QueryDocumentSnapshot> documentsOf(String collectionPath) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            if (parentOf(entry.getKey()).equals(collectionPath)) {
                result.add(new QueryDocumentSnapshot(this, entry.getKey(), new HashMap<>(entry.getValue())));
            }
        }
        return result;
    }

    Task<Void> set(String path, Map<?, ?> data) {
        synchronized (this) {
            documents.put(path, encodeFields(data));
        }
        return changed(path);
    }

    Task<Void> update(String path, Map<String, ?> data) {
        synchronized (this) {
            Map<String, Object> fields = documents.get(path);
            if (fields == null) {
                return deliver(null, new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
            }
            // Keys go in literally, while the SDK reads a dotted key such as "a.b" as a nested
            // field path.
            fields.putAll(encodeFields(data));
        }
        return changed(path);
    }

    Task<Void> delete(String path) {
        synchronized (this) {
            documents.remove(path);
        }
        return changed(path);
    }

    /** Watches a document, or with {@code collection} every document of a collection. */
    ListenerRegistration watch(String watchedPath, boolean collection, Runnable onChange) {
        Watch watch = new Watch(watchedPath, collection, onChange);
        synchronized (this) {
            watches.add(watch);
        }
        mainHandler.post(watch);
        return () -> {
            synchronized (this) {
                watches.remove(watch);
            }
            watch.removed = true;
        };
    }

    <T> Task<T> deliver(T result, Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        mainHandler.post(() -> {
            if (error != null) source.setException(error);
            else source.setResult(result);
        });
        return source.getTask();
    }

    static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    /** Values as Firestore stores them: server timestamps resolved, integers as Long, floats as Double. */
    static Object encode(Object value) {
        // Resolved at once; the SDK's local snapshots show null here until the server commits.
        if (value instanceof FieldValue) return Timestamp.now();
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Map) return encodeFields((Map<?, ?>) value);
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(encode(item));
            return list;
        }
        // Other objects are stored as they are; the SDK turns plain objects into maps of their
        // fields.
        return value;
    }

    private static Map<String, Object> encodeFields(Map<?, ?> data) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            fields.put(String.valueOf(entry.getKey()), encode(entry.getValue()));
        }
        return fields;
    }

    private Task<Void> changed(String path) {
        List<Watch> affected = new ArrayList<>();
        synchronized (this) {
            for (Watch watch : watches) {
                if (watch.collection ? parentOf(path).equals(watch.path) : path.equals(watch.path)) affected.add(watch);
            }
        }
        for (Watch watch : affected) mainHandler.post(watch);
        return deliver(null, null);
    }

    private static final class Watch implements Runnable {
        final String path;
        final boolean collection;
        final Runnable onChange;
        volatile boolean removed;

        Watch(String path, boolean collection, Runnable onChange) {
            this.path = path;
            this.collection = collection;
            this.onChange = onChange;
        }

        @Override
        public void run() {
            if (!removed) onChange.run();
        }
    }
}
