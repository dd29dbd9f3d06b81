/*
 * Holds the sound-on flag in a static field that callers read and write in memory; load and save
 * copy it from and to the tarakeeb_settings preferences file.
 */
package com.callalia.tarakeeb1.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.callalia.tarakeeb1.TarakeebApplication;

public class SoundSettings {
    /**
     * Stays false until loadSoundSetting runs, even though the stored default is true.
     */
    private static boolean soundEnabled;

    public static void setSoundEnabled(boolean value) {
        soundEnabled = value;
    }

    public static boolean getSoundEnabled() {
        return soundEnabled;
    }

    public static void loadSoundSetting() {
        SharedPreferences settings = TarakeebApplication.getContext().getSharedPreferences("tarakeeb_settings", Context.MODE_PRIVATE);
        soundEnabled = settings.getBoolean("soundEnabled", true);

        Log.d("Settings", "soundEnabled = " + (soundEnabled ? "true" : "false"));

        Log.d("Settings", "------------------");
    }

    /**
     * Changes made through setSoundEnabled persist only once this is called.
     */
    public static void saveSoundSetting() {
        SharedPreferences settings = TarakeebApplication.getContext().getSharedPreferences("tarakeeb_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("soundEnabled", soundEnabled);
        editor.apply();
    }
}
