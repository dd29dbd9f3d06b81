package com.callalia.tarakeeb1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.callalia.tarakeeb1.database.GroupDatabase;
import com.facebook.TestAccount;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests and the start: static state reset, running the main looper with real
 * time, and the launch from the launcher intent to the intro.
 */
public class TestSupport {

    /**
     * Clears what outlives one Robolectric test in static fields: the groups, the shared app
     * state and the stand-in services.
     */
    public static void resetState() {
        GroupDatabase.getInstance(RuntimeEnvironment.getApplication()).clearGroups();
        AppCommon.destroy();
        AppCommon.maxRetries = 4;
        AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
        FirebaseDatabase.resetForTests();
        FirebaseAuth.getInstance().c();
        TestAccount.setDeviceAccount(null);
        LoginManager.getInstance().logOut();
        MobileAds.failLoads = false;
    }

    /**
     * Runs the main looper in steps of clock time, with short real sleeps for background threads,
     * until the condition holds. Fails after timeoutMillis of real time.
     */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the activity starts another one and returns that intent.
     */
    public static Intent awaitStarted(Activity activity, long timeoutMillis) {
        final Intent[] started = new Intent[1];
        runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null,
                timeoutMillis);
        return started[0];
    }

    /**
     * Starts the launcher activity from the package's launch intent, lets the splash play the logo
     * and load the question database, and starts the intro it asks for.
     */
    public static IntroActivity launchToIntro() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        Intent next = awaitStarted(splash, 60000);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return intro;
    }
}
