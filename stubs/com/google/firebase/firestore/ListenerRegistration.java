/* Stand-in for the Firestore SDK's ListenerRegistration: removing it stops the listener's calls. */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
