// Stand-in for Firebase Authentication (the game's server), not the real SDK: one sign-in state
// per process. Signing in with a non-empty Facebook token succeeds and sets the current user; an
// empty or null token fails with an exception. Auth-state listeners hear the state when they are
// added and at every change. Everything runs at once on the calling thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        // Works without any setup here; the real getInstance() throws IllegalStateException when
        // no FirebaseApp has been initialized.
        return instance;
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Signs in with the credential. The returned task is already finished: it succeeds for a
     * non-empty token (the listeners hear the new user first) and fails otherwise, leaving the
     * current user as it was.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || credential.token == null || credential.token.isEmpty()) {
            return new Task<>(new IllegalArgumentException("sign-in failed: empty access token"));
        }
        currentUser = new FirebaseUser();
        notifyListeners();
        return new Task<>(null);
    }

    /**
     * Signs out. The listeners hear it when someone was signed in.
     */
    public void signOut() {
        if (currentUser != null) {
            currentUser = null;
            notifyListeners();
        }
    }

    /**
     * Adds an auth-state listener, which hears the current state at once.
     */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    /**
     * Removes an auth-state listener.
     */
    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            listener.onAuthStateChanged(this);
        }
    }

    /**
     * The auth-state listener.
     */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
