/* Stand-in for the Firestore SDK's QueryDocumentSnapshot: a document found by a query, so it always exists. */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(FirebaseFirestore store, String path, Map<String, Object> data) {
        super(store, path, data);
    }
}
