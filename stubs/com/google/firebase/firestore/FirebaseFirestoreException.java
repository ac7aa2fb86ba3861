/* Stand-in for the Firestore SDK's FirebaseFirestoreException: a failed read, write or listener. */
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    /**
     * No error Code here; the SDK's exceptions carry one.
     */
    public FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
