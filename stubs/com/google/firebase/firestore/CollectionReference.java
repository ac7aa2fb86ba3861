/* Stand-in for the Firestore SDK's CollectionReference: a query over one collection (see FirebaseFirestore). */
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore store, String path) {
        super(store, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(store, collectionPath + "/" + documentPath);
    }
}
