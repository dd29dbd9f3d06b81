// Stand-in for Firebase Instance ID (the game's push server), not the real SDK: this install's
// push token is a random UUID string, made once and kept for the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * This install's token.
     */
    public String getToken() {
        // Never null here, unlike the real getToken(), which may return null.
        return token;
    }
}
