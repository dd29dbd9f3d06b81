// Stand-in for a log helper of a shrunk SDK build (com.immersion.content.b), not the real SDK:
// a(tag, msg) logs at debug level and b(tag, msg) at error level, through android.util.Log.
package com.immersion.content;

import android.util.Log;

public final class b {
    private b() {
    }

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }
}
