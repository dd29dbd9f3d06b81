/*
 * Reads and writes one long under the key nextTime in a private preferences file; the getter
 * returns 0 if nothing was saved.
 */
package com.callalia.tarakeeb1.util;

import android.content.Context;
import android.content.SharedPreferences;

public class CloseTimeStore {
    public static long getLastCloseMillis(Context context) {
        SharedPreferences settings = context.getSharedPreferences("tarakeeb_last_close_millis", Context.MODE_PRIVATE);
        return settings.getLong("nextTime", 0);
    }

    public static void setLastCloseMillis(Context context, long value) {
        SharedPreferences settings = context.getSharedPreferences("tarakeeb_last_close_millis", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("nextTime", value);
        // apply writes to disk in the background, so callers are not blocked.
        editor.apply();
    }
}
