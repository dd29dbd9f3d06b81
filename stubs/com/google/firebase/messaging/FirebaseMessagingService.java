// Stand-in for Firebase Cloud Messaging (the game's push server), not the real SDK: a plain
// service that a test hands messages to by calling onMessageReceived on it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /**
     * Called with each push message. Does nothing unless overridden.
     */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
