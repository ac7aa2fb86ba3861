/* Stand-in for Firebase Auth's FirebaseUser: an account of the in-memory FirebaseAuth stand-in. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    /** Android's elapsedRealtime at the last sign-in. */
    long signedInAt;

    FirebaseUser(FirebaseAuth auth, String uid, String email) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Removes the account and, when it is signed in, signs it out. */
    public Task<Void> delete() {
        return auth.delete(this);
    }
}
