/*
 * Covers what the intro screen does on start and on close. It opens the groups screen, saves
 * settings, refills lives from the time since the last refill, shows the friends button only to a
 * logged-in user, and schedules a daily reminder alarm when it closes. The refill works from the
 * stamp in GenerateTimeStore, one life per full five minutes, up to 4 logged out or 6 logged in;
 * the reminder works from the close time in CloseTimeStore. Every start waits for the login-check
 * dialog to close before asserting, since the login state decides the limit and the friends
 * button.
 */
package com.callalia.tarakeeb1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.data.SoundManager;
import com.callalia.tarakeeb1.dialogs.SettingsDialog;
import com.callalia.tarakeeb1.services.NotificationAlarmService;
import com.callalia.tarakeeb1.util.CloseTimeStore;
import com.callalia.tarakeeb1.util.GenerateTimeStore;
import com.callalia.tarakeeb1.util.UserPreferences;
import com.facebook.AccessToken;
import com.facebook.TestAccount;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * One day in milliseconds; the reminder is expected about this long after closing.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetState();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startOpensGroupsAndSettingsAreSavedAndReadBackOnTheNextStart() throws Exception {
        IntroActivity intro = TestSupport.launchToIntro();
        awaitLoginCheck();
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.friends_button).getVisibility());

        intro.findViewById(R.id.start_button).performClick();
        assertEquals(GroupsActivity.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // Sound starts enabled. Unchecking it and saving writes soundEnabled false to the
        // "tarakeeb_settings" file and removes the dialog.
        SettingsDialog settings = openSettings(intro);
        CheckBox sound = settings.getDialog().findViewById(R.id.sound_checkbox);
        assertTrue(sound.isChecked());
        sound.performClick();
        settings.getDialog().findViewById(R.id.settings_dialog_save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("tarakeeb_settings", 0)
                .getBoolean("soundEnabled", true));
        assertFalse(settings.isAdded());

        // A fresh intro reads the saved value back; toggling and then cancelling leaves the stored
        // value as it was.
        IntroActivity next = startIntro().get();
        settings = openSettings(next);
        sound = settings.getDialog().findViewById(R.id.sound_checkbox);
        assertFalse(sound.isChecked());
        sound.performClick();
        settings.getDialog().findViewById(R.id.settings_dialog_cancel_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("tarakeeb_settings", 0)
                .getBoolean("soundEnabled", true));
        assertFalse(settings.isAdded());
    }

    /**
     * 13 minutes since the last refill hold two full five-minute periods, so 1 star becomes 3. The
     * leftover 3 minutes count toward the next life, due in 2 minutes, hence a remaining time
     * between 60 and 120 seconds.
     */
    @Test
    public void startRestoresOneLifePerFullFiveMinutesAndTimesTheNextOne() {
        User user = AppCommon.getUser(app);
        user.setStars(1);
        user.saveToLocal(app);
        GenerateTimeStore.setLastGenerate(app, System.currentTimeMillis() - 13 * 60 * 1000);

        startIntro();

        assertEquals(3, AppCommon.getUser(app).getStars());
        assertEquals(3, UserPreferences.loadPreferences(app).getStars());
        assertTrue(AppCommon.getRefillTimer().isRunning());
        long left = AppCommon.getRefillTimer().getRemainingMillis();
        assertTrue("left " + left, left <= 120000 && left > 60000);
    }

    @Test
    public void livesStopAtFourLoggedOutAndAtSixLoggedInWhereFriendsShow() {
        // A last refill at time 0 gives far more periods than needed, so the stars stop at the
        // limit.
        GenerateTimeStore.setLastGenerate(app, 0);
        ActivityController<IntroActivity> loggedOut = startIntro();
        assertEquals(4, AppCommon.getUser(app).getStars());
        // At the limit there is nothing to refill, so the timer does not run.
        assertFalse(AppCommon.getRefillTimer().isRunning());
        // The credited time is used up, so the next start does not credit it again.
        assertTrue(System.currentTimeMillis() - GenerateTimeStore.getLastGenerate(app) < 300000);
        loggedOut.pause().stop().destroy();

        TestAccount.setDeviceAccount(new TestAccount("1001", "Sara", "sara@example.com", null,
                Arrays.asList("public_profile", "email", "user_friends")));
        // Signing in to Facebook and Firebase directly, without the login button, is enough for
        // the next start to count as logged in.
        AccessToken token = TestAccount.signIn(Arrays.asList("public_profile", "email"));
        FirebaseAuth.getInstance()
                .signInWithCredential(FacebookAuthProvider.getCredential(token.getToken()));
        GenerateTimeStore.setLastGenerate(app, 0);
        IntroActivity loggedIn = startIntro().get();

        assertEquals(View.VISIBLE, loggedIn.findViewById(R.id.friends_button).getVisibility());
        assertEquals(6, AppCommon.getUser(app).getStars());
        assertFalse(AppCommon.getRefillTimer().isRunning());
    }

    @Test
    public void closingSchedulesTheDailyReminderWhichNotifiesAndSchedulesTheNext() {
        startIntro().pause().stop().destroy();

        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // RTC fires on wall-clock time and does not wake the device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        long first = CloseTimeStore.getLastCloseMillis(app);
        assertEquals(first, alarm.getTriggerAtMs());
        assertTrue(Math.abs(first - System.currentTimeMillis() - DAY) < 60000);

        // Firing the alarm only starts the service intent, so the service is then built and
        // started by hand. Polling waits until it has stored a later close time.
        shadowOf(alarms).fireAlarm(alarm);
        Intent fired = shadowOf(app).getNextStartedService();
        Robolectric.buildService(NotificationAlarmService.class, fired).create().startCommand(0, 1);
        TestSupport.runUntil(() -> CloseTimeStore.getLastCloseMillis(app) > first, 60000);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // 1984 is the id the reminder notification is posted under.
        Notification reminder = shadowOf(notifications).getNotification(1984);
        assertEquals("لعبة تراكيب",
                reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .contains("تراكيب"));
        assertEquals(IntroActivity.class.getName(), shadowOf(reminder.contentIntent)
                .getSavedIntent().getComponent().getClassName());
        // The service replaces the alarm rather than adding one, so exactly one stays scheduled,
        // at the new close time.
        alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(CloseTimeStore.getLastCloseMillis(app), alarm.getTriggerAtMs());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // Starting the intro again clears the shown reminder and cancels the pending alarm.
        startIntro();
        assertNull(shadowOf(notifications).getNotification(1984));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void aSoundManagerReleasedByClosingStillLoadsAndPlaysSounds() {
        // The instance is fetched before the intro closes and releases it; the test passes if
        // loading and playing afterwards throws nothing.
        SoundManager sounds = SoundManager.getInstance();
        startIntro().pause().stop().destroy();

        sounds.loadSound(R.raw.click_level_and_group).play();
    }

    /** Starts the intro with the intent the splash sends and waits for its login check. */
    private ActivityController<IntroActivity> startIntro() {
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent(app, IntroActivity.class)).setup();
        awaitLoginCheck();
        return intro;
    }

    /**
     * Polls for up to a minute until the latest dialog, the login-check progress, has closed.
     */
    private void awaitLoginCheck() {
        TestSupport.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 60000);
    }

    private SettingsDialog openSettings(IntroActivity intro) {
        // Idling commits the dialog fragment so findFragmentByTag can return it.
        intro.findViewById(R.id.settings_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsDialog) intro.getFragmentManager().findFragmentByTag("SettingsDialog");
    }
}
