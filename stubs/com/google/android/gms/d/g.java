// Stand-in for the Google Play services task library (shrunk name of Task), not the real SDK.
// Every task of the stand-ins is already finished when it is handed out, so a completion
// listener runs at once, on the thread that adds it.
package com.google.android.gms.d;

import android.app.Activity;

public class g<T> {
    private final Exception exception;

    /**
     * Made by the other stand-ins (not called by the app): a finished task that succeeded when
     * exception is null, and failed with exception otherwise.
     */
    public g(Exception exception) {
        this.exception = exception;
    }

    /**
     * Adds a completion listener. The task is finished, so the listener hears it now.
     */
    public g<T> a(Activity activity, c<T> listener) {
        listener.a(this);
        return this;
    }

    /**
     * True when the task succeeded.
     */
    public boolean b() {
        return exception == null;
    }

    /**
     * The exception a failed task ended with, or null when it succeeded.
     */
    public Exception e() {
        return exception;
    }
}
