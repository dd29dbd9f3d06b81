/*
 * Keeps one long under the key lastGenerate in its own private preferences file, returning 0 until
 * setLastGenerate has run once.
 */
package com.callalia.tarakeeb1.util;

import android.content.Context;
import android.content.SharedPreferences;

public class GenerateTimeStore {
    public static long getLastGenerate(Context context) {
        SharedPreferences settings = context.getSharedPreferences("stars_last_generate_settings", Context.MODE_PRIVATE);
        return settings.getLong("lastGenerate", 0);
    }

    public static void setLastGenerate(Context context, long value) {
        SharedPreferences settings = context.getSharedPreferences("stars_last_generate_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("lastGenerate", value);
        // apply updates the in-memory value at once and persists it asynchronously, so a getter
        // called right after sees the new value.
        editor.apply();
    }
}
