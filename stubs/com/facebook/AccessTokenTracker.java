// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: between
// startTracking() and stopTracking() a tracker hears every change of the current token, at once,
// on the thread that made the change (sign-in or logOut()).
package com.facebook;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
    private static final CopyOnWriteArrayList<AccessTokenTracker> tracking = new CopyOnWriteArrayList<>();

    /**
     * The constructor does not start tracking here, unlike the SDK, whose constructor calls
     * startTracking() itself.
     */
    public AccessTokenTracker() {
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                        AccessToken currentAccessToken);

    public void startTracking() {
        tracking.addIfAbsent(this);
    }

    public void stopTracking() {
        tracking.remove(this);
    }

    static void tellAll(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : tracking) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
