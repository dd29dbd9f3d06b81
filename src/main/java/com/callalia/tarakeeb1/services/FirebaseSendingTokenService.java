/*
 * Receives Firebase instance ID token refreshes: onTokenRefresh reads the new token and passes it
 * to sendToken, which only writes a log line.
 */
package com.callalia.tarakeeb1.services;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseSendingTokenService extends FirebaseInstanceIdService {
    private static final String logTag = "FirebaseSendingToken";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "onCreate");
    }

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(logTag, "Refreshed token received");

        sendToken(refreshedToken);
    }

    private void sendToken(String firebaseToken) {
        // The log line records only whether the token is null, not its value, and nothing is sent
        // anywhere.
        String form = "firebaseToken " + (firebaseToken != null ? "present" : "missing");
        Log.d(logTag, form);
    }
}
