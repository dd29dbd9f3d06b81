// Stand-in for Firebase Authentication (the game's server), not the real SDK: one sign-in state
// per process. Signing in with a non-empty Facebook token succeeds and sets the current user; an
// empty or null token fails with an exception. Auth-state listeners hear the state when they are
// added and at every change. Everything runs at once on the calling thread.
package com.google.firebase.auth;

import com.google.android.gms.d.g;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private final List<a_2> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public FirebaseUser a() {
        return currentUser;
    }

    /**
     * Signs in with the credential. The returned task is already finished: it succeeds for a
     * non-empty token (the listeners hear the new user first) and fails otherwise, leaving the
     * current user as it was.
     */
    public g<c> a(b credential) {
        if (credential == null || credential.token == null || credential.token.isEmpty()) {
            return new g<c>(new IllegalArgumentException("sign-in failed: empty access token"));
        }
        currentUser = new FirebaseUser();
        notifyListeners();
        return new g<c>(null);
    }

    /**
     * Signs out. The listeners hear it when someone was signed in.
     */
    public void c() {
        if (currentUser != null) {
            currentUser = null;
            notifyListeners();
        }
    }

    /**
     * Adds an auth-state listener, which hears the current state at once.
     */
    public void a(a_2 listener) {
        listeners.add(listener);
        listener.a(this);
    }

    /**
     * Removes an auth-state listener.
     */
    public void b(a_2 listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (a_2 listener : listeners) {
            listener.a(this);
        }
    }

    /**
     * Shrunk name of the auth-state listener.
     */
    public interface a_2 {
        void a(FirebaseAuth auth);
    }
}
