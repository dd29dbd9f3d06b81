/*
 * Hands push messages to the messaging service that the manifest registers, and checks the
 * notifications it posts and the gift helps it adds. receive resolves the service from the
 * messaging intent and calls onMessageReceived directly, and message builds the data map with a
 * ticker, title and content under each type. The gift test signs in through Facebook and Firebase
 * so that a running user exists, then destroys the intro to see a gift reach only the stored user.
 * Other tests show which messages post nothing and where the general and update notifications
 * lead.
 */
package com.callalia.tarakeeb1.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.callalia.tarakeeb1.AppCommon;
import com.callalia.tarakeeb1.IntroActivity;
import com.callalia.tarakeeb1.TarakeebApplication;
import com.callalia.tarakeeb1.TestSupport;
import com.callalia.tarakeeb1.util.UserPreferences;
import com.facebook.AccessToken;
import com.facebook.TestAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FirebaseCloudMessagingServiceTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        TestSupport.resetState();
        app = RuntimeEnvironment.getApplication();
        notifications = app.getSystemService(NotificationManager.class);
    }

    @Test
    public void giftAddsHelpsToTheRunningUserAndServerOrToTheStoredUserAndNotifies()
            throws Exception {
        // The user_friends permission lets the intro finish its login steps for this account.
        TestAccount.setDeviceAccount(new TestAccount("1001", "Sara", "sara@example.com", null,
                Arrays.asList("public_profile", "email", "user_friends")));
        AccessToken token = TestAccount.signIn(Arrays.asList("public_profile", "email"));
        FirebaseAuth.getInstance().signInWithCredential(
                com.google.firebase.auth.FacebookAuthProvider.getCredential(token.getToken()));
        // The intro is kept in a controller so the test can later destroy it; until then its user
        // is the running one.
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class,
                new Intent(app, IntroActivity.class)).setup();
        TestSupport.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 60000);
        assertEquals(TarakeebApplication.LoginState.LOGGED_IN, AppCommon.loginState);
        int helps = AppCommon.getUser(app).getAllowedHelps();

        // A gift of 3 must reach memory, saved preferences and the server value under
        // users/1001/allowedHelps.
        receive(message("gift_notification", "gift_amount", "3"));

        assertEquals(helps + 3, AppCommon.getUser(app).getAllowedHelps());
        assertEquals(helps + 3, UserPreferences.loadPreferences(app).getAllowedHelps());
        assertEquals(Integer.valueOf(helps + 3), serverHelps("1001"));
        // Notifications are looked up under the id 1984 each time, so a later one with that id
        // replaces the earlier one.
        Notification gift = shadowOf(notifications).getNotification(1984);
        assertEquals("ticker", gift.tickerText.toString());
        assertEquals("عنوان", gift.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("نص", gift.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(IntroActivity.class.getName(),
                shadowOf(gift.contentIntent).getSavedIntent().getComponent().getClassName());

        intro.pause().stop().destroy();
        // With the intro destroyed, the second gift of 2 shows up in the saved preferences, giving
        // 3 + 2 more than at the start.
        receive(message("gift_notification", "gift_amount", "2"));
        assertEquals(helps + 5, UserPreferences.loadPreferences(app).getAllowedHelps());
    }

    @Test
    public void messagesMissingAKeyOrANumberOutsideTheVersionsOfUnknownTypeOrNoGiftPostNothing()
            throws Exception {
        // Each message here lacks a key, has a version range that excludes the app, has an unknown
        // type, or carries a gift that is missing or not a number; the general test shows that a
        // range of 1 to 1 is accepted.
        receive(message("general_notification", "title", null));
        receive(message("general_notification", "minimum_version", "2"));
        receive(message("general_notification", "maximum_version", "0"));
        receive(message("news_notification"));
        receive(message("gift_notification"));
        receive(message("general_notification", "minimum_version", "v1"));
        receive(message("gift_notification", "gift_amount", "three"));

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // The helps stay at 2, so neither malformed gift added anything.
        assertEquals(2, UserPreferences.loadPreferences(app).getAllowedHelps());
    }

    @Test
    public void generalNotificationOpensTheIntroAndUpdateNotificationTheMarketPage()
            throws Exception {
        receive(message("general_notification", "minimum_version", "1", "maximum_version", "1"));
        Notification general = shadowOf(notifications).getNotification(1984);
        assertEquals(IntroActivity.class.getName(),
                shadowOf(general.contentIntent).getSavedIntent().getComponent().getClassName());

        receive(message("update_notification"));
        Intent market = shadowOf(shadowOf(notifications).getNotification(1984).contentIntent)
                .getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The update notification opens the store page for this package through ACTION_VIEW.
        assertEquals("market://details?id=com.callalia.tarakeeb1", market.getDataString());
    }

    /** Hands the message to the service that the manifest registers for Firebase's event. */
    private void receive(RemoteMessage message) throws Exception {
        // The service is found the way the system would find it, by resolving Firebase's messaging
        // action within this package.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(event, 0);
        Class<? extends FirebaseMessagingService> type = Class.forName(service.serviceInfo.name)
                .asSubclass(FirebaseMessagingService.class);
        // create runs the service's onCreate before the message is handed to it.
        Robolectric.buildService(type, event).create().get().onMessageReceived(message);
    }

    private static RemoteMessage message(String type, String... extra) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("ticker", "ticker");
        data.put("title", "عنوان");
        data.put("content", "نص");
        // Extras come as key and value pairs, so they must have an even count; keys that repeat
        // the defaults overwrite them.
        for (int i = 0; i < extra.length; i += 2) {
            data.put(extra[i], extra[i + 1]);
        }
        return new RemoteMessage("push-server", data);
    }

    private static Integer serverHelps(String userKey) {
        Integer[] helps = new Integer[1];
        FirebaseDatabase.getInstance().getReference().child("users").child(userKey)
                .child("allowedHelps").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        helps[0] = snapshot.getValue(Integer.class);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The value is returned right after registering, so it is set only if the listener ran
        // before addListenerForSingleValueEvent returned; otherwise null comes back.
        return helps[0];
    }
}
