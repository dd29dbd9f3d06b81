/*
 * Holds app-wide state in static fields. init fills them in a fixed order: a retry limit of 6, the
 * logged-out state, sound settings, the user loaded from local storage, a refill timer, then the
 * two social helpers. destroy drops them again, stopping the timer and releasing the sound
 * manager. getUser and getRefillTimer rebuild their objects on demand, so they return a usable
 * instance even before init or after destroy, while the helper fields stay null in that window.
 */
package com.callalia.tarakeeb1;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.data.SoundManager;
import com.callalia.tarakeeb1.social.FacebookHelper;
import com.callalia.tarakeeb1.social.FirebaseHelper;
import com.callalia.tarakeeb1.util.SoundSettings;
import com.callalia.tarakeeb1.widgets.RefillTimer;

public class AppCommon {

    public static TarakeebApplication.LoginState loginState;


    private static User user;
    static FirebaseHelper firebaseHelper;
    public static FacebookHelper facebookHelper;
    public static int maxRetries;

    private static RefillTimer refillTimer;

    static void init(Application context) {
        Log.d("Common", "initiate");
        maxRetries = 6;
        loginState = TarakeebApplication.LoginState.LOGGED_OUT;
        user = new User();
        SoundSettings.loadSoundSetting();
        user.loadFromLocal(context.getApplicationContext());
        refillTimer = new RefillTimer();
        facebookHelper = new FacebookHelper(context);
        firebaseHelper = new FirebaseHelper(context);
    }

    static void destroy() {
        Log.d("Common", "destroy");
        user = null;
        facebookHelper = null;
        firebaseHelper = null;
        if (refillTimer != null) {
            refillTimer.stop();
            refillTimer = null;
        }
        SoundManager.getInstance().release();
    }

    public static User getUser(Context context) {
        // Reached before init or after destroy; the user is rebuilt from local storage with the
        // caller's context, whereas init uses the application context.
        if (user == null) {
            user = new User();
            user.loadFromLocal(context);
        }
        return user;
    }

    static RefillTimer getRefillTimer() {
        if (refillTimer == null) {
            refillTimer = new RefillTimer();
        }

        return refillTimer;
    }

}
