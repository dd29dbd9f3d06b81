// Stand-in for the Facebook SDK (sign-in and social service), not the real SDK: app analytics are
// not collected, so activating them does nothing.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {
    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        // No analytics in the stand-in.
    }
}
