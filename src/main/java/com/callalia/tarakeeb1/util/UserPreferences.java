/*
 * Converts a user's progress to and from the tarakeeb_preferences file, using the same keys in
 * both directions: solvedLevel, allowedHelps, stars and solvedQuestion0 to solvedQuestion6.
 */
package com.callalia.tarakeeb1.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.callalia.tarakeeb1.User.User;

import java.util.List;

public class UserPreferences {
    public static User loadPreferences(Context context) {
        Log.d("PreferencesHelper", "loadPreferences");

        User user = new User();

        SharedPreferences settings = context.getSharedPreferences("tarakeeb_preferences", Context.MODE_PRIVATE);
        // A fresh install yields solved level -1, 2 allowed helps, 0 stars and all seven questions
        // unsolved.
        user.setSolvedLevel(settings.getInt("solvedLevel", -1));
        user.setAllowedHelps(settings.getInt("allowedHelps", 2));
        user.setStars(settings.getInt("stars", 0));
        for (int i=0; i<7; ++i) {
            user.setSolvedQuestion(i, settings.getBoolean("solvedQuestion" + i, false));
        }

        Log.d("PreferencesHelper", "------------------");

        return user;
    }

    /**
     * solvedQuestions needs at least seven entries with no null among the first seven: List.get
     * past the end throws, and a null Boolean fails on unboxing.
     */
    public static void savePreferences(Context context, int stars, int solvedLevel, int allowedHelps, List<Boolean> solvedQuestions) {
        Log.d("PreferencesHelper", "savePreferences");

        SharedPreferences settings = context.getSharedPreferences("tarakeeb_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("solvedLevel", solvedLevel);
        editor.putInt("allowedHelps", allowedHelps);
        editor.putInt("stars", stars);
        for (int i=0; i<7; ++i) {
            editor.putBoolean("solvedQuestion" + i, solvedQuestions.get(i));
            Log.d("PreferencesHelper", "solvedQuestion" + i + " = " + (solvedQuestions.get(i) ? "true" : "false"));
        }
        editor.apply();

        Log.d("PreferencesHelper", "------------------");
    }
}
