/* Stand-in for the Firestore SDK's Query: equality filters, one ordering and a limit, over the in-memory store. */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore store;
    final String collectionPath;
    private final Map<String, Object> equalities = new LinkedHashMap<>();
    private String orderField;
    private Direction direction = Direction.ASCENDING;
    private long limit = -1;

    Query(FirebaseFirestore store, String collectionPath) {
        this.store = store;
        this.collectionPath = collectionPath;
    }

    private Query copy() {
        Query query = new Query(store, collectionPath);
        query.equalities.putAll(equalities);
        query.orderField = orderField;
        query.direction = direction;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.equalities.put(field, FirebaseFirestore.encode(value));
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    /**
     * Zero or below is accepted; the SDK throws on a limit that is not positive.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    public Task<QuerySnapshot> get() {
        return store.deliver(run(), null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return store.watch(collectionPath, true, () -> listener.onEvent(run(), null));
    }

    private QuerySnapshot run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot document : store.documentsOf(collectionPath)) {
            Map<String, Object> fields = document.getData();
            boolean matches = orderField == null || fields.get(orderField) != null;
            for (Map.Entry<String, Object> equality : equalities.entrySet()) {
                // Plain equals, so a stored Long never matches an equal Double; Firestore counts 1
                // and 1.0 as equal.
                matches &= equality.getValue().equals(fields.get(equality.getKey()));
            }
            if (matches) result.add(document);
        }
        if (orderField != null) {
            Comparator<QueryDocumentSnapshot> order = (a, b) -> compare(a.getData().get(orderField), b.getData().get(orderField));
            // Ties keep ascending document id either way; Firestore breaks ties by id in the
            // order's own direction.
            result.sort(direction == Direction.ASCENDING ? order : order.reversed());
        }
        if (limit >= 0 && result.size() > limit) result = new ArrayList<>(result.subList(0, (int) limit));
        return new QuerySnapshot(result);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Timestamp && b instanceof Timestamp) return ((Timestamp) a).compareTo((Timestamp) b);
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String && b instanceof String) return ((String) a).compareTo((String) b);
        return a.getClass().getName().compareTo(b.getClass().getName());
    }
}
