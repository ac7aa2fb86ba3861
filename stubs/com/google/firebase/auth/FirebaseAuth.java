/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth), a sign-in service that cannot be had
 * here: e-mail accounts kept in memory, one per address, per FirebaseApp, with only the members this app
 * calls. No mail goes out: the password e-mail is printed instead. Failures carry sentences, as the
 * service's do, not error codes; deleting an account needs a sign-in of the last five minutes. Results
 * and auth-state calls arrive on the main thread through play-services-tasks Tasks.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Patterns;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final long RECENT_SIGN_IN_MS = 5 * 60_000L;
    private static FirebaseAuth instance;

    private final FirebaseApp app;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Held only in memory, so every launch starts signed out; the SDK keeps the signed-in user
     * across launches.
     */
    private volatile FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Creates the account and signs it in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // No password rule: an empty or short password is accepted, where the SDK throws on an
        // empty one and the service rejects fewer than six characters.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return failure("The email address is badly formatted.");
        }
        String key = key(email);
        if (users.containsKey(key)) {
            return failure("The email address is already in use by another account.");
        }
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), email);
        users.put(key, user);
        passwords.put(key, password);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return failure("The email address is badly formatted.");
        }
        String key = key(email);
        if (!users.containsKey(key)) {
            return failure("There is no user record corresponding to this identifier.");
        }
        if (!passwords.get(key).equals(password)) {
            return failure("The password is invalid.");
        }
        return signIn(users.get(key));
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!users.containsKey(key(email))) {
            return failure("There is no user record corresponding to this identifier.");
        }
        System.out.println("FirebaseAuth stand-in: a password e-mail would be sent to " + email);
        return result(null);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    /** The listener is told at once, and after every sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    synchronized Task<Void> delete(FirebaseUser user) {
        if (SystemClock.elapsedRealtime() - user.signedInAt > RECENT_SIGN_IN_MS) {
            return failure("This operation is sensitive and needs a recent sign-in. Sign in again and retry.");
        }
        users.remove(key(user.getEmail()));
        passwords.remove(key(user.getEmail()));
        if (currentUser == user) signOut();
        return result(null);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        user.signedInAt = SystemClock.elapsedRealtime();
        currentUser = user;
        notifyListeners();
        return result(() -> user);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            mainHandler.post(() -> listener.onAuthStateChanged(this));
        }
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private <T> Task<T> result(T value) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        mainHandler.post(() -> source.setResult(value));
        return source.getTask();
    }

    /**
     * Every failure is a plain FirebaseException; the SDK raises FirebaseAuthException subclasses
     * such as FirebaseAuthInvalidCredentialsException, so checks for those never match here.
     */
    private <T> Task<T> failure(String message) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        mainHandler.post(() -> source.setException(new FirebaseException(message)));
        return source.getTask();
    }
}
