/*
 * Collects the steps that the Robolectric tests share, built around runUntil. runUntil advances
 * the main looper's clock in 100 ms steps and sleeps briefly in real time, so that background work
 * can post its results; most other helpers wait through it. resetState must run before each test
 * because the groups, AppCommon and the sign-in state live in static fields. launchToIntro, follow
 * and openLevel build activities from the intents the app asks for, so a test walks through the
 * screens in the order a user would. loadGroups and saveProgress set up data without the UI, and
 * the remaining helpers find dialogs, tiles and text and play a level through to its end.
 */
package com.callalia.tarakeeb1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalia.tarakeeb1.database.DatabaseLoader;
import com.callalia.tarakeeb1.database.GroupDatabase;
import com.callalia.tarakeeb1.dialogs.FinishLevelDialog;
import com.callalia.tarakeeb1.util.UserPreferences;
import com.facebook.TestAccount;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Shared steps of the tests and the start: static state reset, running the main looper with real
 * time, the launch from the launcher intent to the intro, and the helpers several tests use.
 */
public class TestSupport {

    /**
     * Clears what outlives one Robolectric test in static fields: the groups, the shared app
     * state and the stand-in services.
     */
    public static void resetState() {
        // GroupDatabase is a process-wide instance, so without clearing it the groups loaded by
        // one test would be seen by the next.
        GroupDatabase.getInstance(RuntimeEnvironment.getApplication()).clearGroups();
        AppCommon.destroy();
        // The retry count is restored to 4, which AddStarsDialogTest expects to find unchanged
        // after a failed login.
        AppCommon.maxRetries = 4;
        AppCommon.loginState = TarakeebApplication.LoginState.LOGGED_OUT;
        FirebaseDatabase.resetForTests();
        FirebaseAuth.getInstance().signOut();
        // With null, no Facebook account is on the device until a test puts one there.
        TestAccount.setDeviceAccount(null);
        LoginManager.getInstance().logOut();
        // Ad loads succeed again unless a test sets failLoads itself.
        MobileAds.failLoads = false;
    }

    /**
     * Runs the main looper in steps of clock time, with short real sleeps for background threads,
     * until the condition holds. Fails after timeoutMillis of real time.
     */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) {
        // The deadline is wall-clock time because idleFor moves only the looper's shadow clock,
        // which could otherwise run on forever.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            // Each pass moves the looper clock 100 ms and runs whatever falls due, so delayed
            // posts come due without waiting that long in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The 20 ms real sleep gives background threads time to finish and post back to
                // the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything posted by the step that made the condition true, before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the activity starts another one and returns that intent.
     */
    public static Intent awaitStarted(Activity activity, long timeoutMillis) {
        // A one-element array lets the lambda store the intent; getNextStartedActivity removes it
        // from the queue, so it must be kept the moment it appears.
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
        // The launcher class is taken from the launch intent's component rather than named here.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        // The splash gets up to a minute to play the logo, load and start the next screen.
        Intent next = awaitStarted(splash, 60000);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        // The idle runs work the intro posted during setup before the caller uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return intro;
    }

    /**
     * Starts the next screen asked for, as the system would.
     */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The assertion fails if the app asked for a different screen than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Signs in with a Facebook account through the intro's login button.
     */
    public static void logIn() {
        // The device account has the id 1001 and the profile and email permissions.
        TestAccount.setDeviceAccount(new TestAccount("1001", "Name", "name@example.com",
                "http://pictures.example/1001.png", Arrays.asList("public_profile", "email")));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class)).setup().get();
        // The first wait lets the intro's start-up dialog close; the second wait, after the click,
        // lets the login's dialog close before the state is checked.
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
        intro.findViewById(R.id.login_button).performClick();
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
        assertEquals(TarakeebApplication.LoginState.LOGGED_IN, AppCommon.loginState);
    }

    /**
     * Waits until the login or friends task has finished behind its progress dialog.
     */
    public static void awaitLoaded() {
        // Any ProgressDialog still showing keeps the loop going, with a 20-second ceiling.
        runUntil(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()), 20000);
    }

    /**
     * Loads the question database as the splash does, with the saved progress.
     */
    public static void loadGroups() {
        AtomicBoolean loaded = new AtomicBoolean();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DatabaseLoader(host, new DatabaseLoader.LoadCallback() {
            @Override
            public void onLoaded() {
                loaded.set(true);
            }

            @Override
            public void onError(DatabaseLoader.LoadError error) {
                // Throwing from the callback fails the test as soon as the looper delivers the
                // error, rather than after the 30-second wait.
                throw new AssertionError(error);
            }
        }).start();
        runUntil(loaded::get, 30000);
    }

    /**
     * Saves stars, solved level, helps and the first solved-question flags (the rest false).
     */
    public static void saveProgress(int stars, int solvedLevel, int helps, Boolean... solved) {
        // Seven flags start false, and the given values overwrite them from the front;
        // saveProgress(0, 1, 2, true, false) stores true, false and five more false. At most seven
        // values fit.
        List<Boolean> flags = new ArrayList<>(Collections.nCopies(7, false));
        for (int i = 0; i < solved.length; i++) {
            flags.set(i, solved[i]);
        }
        UserPreferences.savePreferences(RuntimeEnvironment.getApplication(), stars, solvedLevel,
                helps, flags);
    }

    /**
     * Opens a level of a group directly, with the extras the levels screen sends.
     */
    public static LevelActivity openLevel(int group, int level) {
        // The extra keys must match the ones LevelActivity reads, or it opens without a group and
        // level.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelActivity.class)
                .putExtra("Group ID Message", group)
                .putExtra("Level ID Message", level);
        return Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
    }

    /**
     * The dialog of the fragment shown under the tag, which must be there.
     */
    public static Dialog dialog(Activity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(tag);
        // The tag is the assertion message, so a missing fragment is named in the failure.
        assertNotNull(tag, fragment);
        return fragment.getDialog();
    }

    /**
     * The text of a TextView in the dialog.
     */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * A finger's tap, which unlike performClick heeds whether the view is clickable.
     */
    public static void tap(View view) {
        // Down and up both land at (1, 1) inside the view, so together they make one click; the
        // idle runs whatever the click posted.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types each unsolved answer with its tiles, checks it, then takes Next on the finish.
     */
    public static void playToEnd(LevelActivity level, Question question) {
        for (int i = 0; i < question.getAnswerCount(); i++) {
            if (!question.getAnswer(i).isAnswered()) {
                // Answer text holds its tiles separated by '#'; "a#b" would tap the tile "a" and
                // then "b".
                for (String part : question.getAnswer(i).getAnswerText().split("#")) {
                    tile(level, part).performClick();
                }
                // Each unsolved answer is checked right after its tiles are tapped, and answered
                // ones are skipped entirely.
                level.findViewById(R.id.check_button).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the last check the finish dialog is found by its tag, and its Next button must
        // finish the level.
        FinishLevelDialog finish = (FinishLevelDialog) level.getFragmentManager()
                .findFragmentByTag("FinishLevelDialog");
        finish.getDialog().findViewById(R.id.finish_level_dialog_next_button).performClick();
        assertTrue(level.isFinishing());
    }

    /**
     * The first visible answer tile of the level with the text; fails if there is none.
     */
    public static View tile(Activity level, String text) {
        // Tiles are looked up by the names answer_part_1 to answer_part_20, and hidden tiles are
        // skipped even if their text matches.
        for (int i = 1; i <= 20; i++) {
            TextView tile = level.findViewById(level.getResources()
                    .getIdentifier("answer_part_" + i, "id", level.getPackageName()));
            if (tile.getVisibility() == View.VISIBLE && text.contentEquals(tile.getText())) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + text);
    }

    /**
     * Whether the view or one of its descendants is a TextView showing the text.
     */
    public static boolean hasText(View view, String text) {
        // The search is depth-first and stops at the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
