/*
 * Drives the friends leaderboard end to end under Robolectric. Each test signs a fake Facebook
 * account in through the intro's login button, writes friend records into the Firebase "users"
 * node, then opens FriendsActivity from the intro's friends button. A local HTTP server serves the
 * profile pictures, so image loading runs over real sockets. The helpers must run in order:
 * loginFromIntro comes before start, because start clicks the friends button and waits for the
 * intro to launch the screen, and awaitLoaded then lets the list load finish. Assertions read rows
 * back through the fixed view-tree positions used in text, frame and picture.
 */
package com.callalia.tarakeeb1;

import static com.callalia.tarakeeb1.TestSupport.awaitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.callalia.tarakeeb1.util.UserPreferences;
import com.callalia.tarakeeb1.widgets.FriendLineView;
import com.facebook.TestAccount;
import com.facebook.login.LoginManager;
import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.IntStream;

/**
 * The friends leaderboard (FriendsActivity, FacebookFriendsTask, FriendLineView,
 * ImageLoader), opened from the intro's friends button after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsActivityTest {
    /** A 2 x 3 pixel PNG. */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAIAAAA2"
            + "iEnWAAAAEElEQVR4nGP4z8AARAwoFABE0AX7pM/egAAAAABJRU5ErkJggg==", 0);
    /**
     * The full permission set; the permission tests leave out "user_friends" to make the screen
     * ask for access.
     */
    private static final List<String> ALL = Arrays.asList("public_profile", "email",
            "user_friends");

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String pictures;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetState();
        // Port 0 lets the system pick a free port, which is read back below to build the pictures
        // base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /p.png answers. Any other path, such as none.png, gets the server's default
        // not-found reply, which is how a missing picture is simulated.
        server.createContext("/p.png", exchange -> {
            exchange.sendResponseHeaders(200, PNG.length);
            exchange.getResponseBody().write(PNG);
            exchange.close();
        });
        server.start();
        pictures = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so the next test can start its own.
        server.stop(0);
    }

    /**
     * Friend i has solved level 2*i and is shown as that plus one, so F11 reads 23. Sara is at 7,
     * so she sits between F4 (8) and F3 (6) and reads 8. Friend 3000 has no database record and
     * never appears. Twelve players plus Sara make thirteen rows: the first page shows ten, with
     * the "more" button as child 10, eleven children in all.
     */
    @Test
    public void listsPlayingFriendsByLevelInPagesOfTen() throws Exception {
        TestAccount account = me(ALL);
        for (int i = 0; i < 12; i++) {
            // Friend 0's picture is missing on the server.
            account.addFriend("20" + i, "F" + i, pictures + (i == 0 ? "none.png" : "p.png"));
            FirebaseDatabase.getInstance().getReference().child("users").child("20" + i).setValue(record("F" + i, 2 * i));
            if (i == 5) {
                account.addFriend("3000", "NotPlaying", pictures + "p.png");
            }
        }
        ActivityController<FriendsActivity> screen = open(loginFromIntro(account, 7));
        FriendsActivity friends = screen.get();

        ViewGroup list = friends.findViewById(R.id.friends_main_layout);
        assertEquals(11, list.getChildCount());
        assertEquals("F11 F10 F9 F8 F7 F6 F5 F4 Sara F3", names(list));
        assertEquals("المستوى: 23", text(list.getChildAt(0), 1));
        assertEquals("المستوى: 8", text(list.getChildAt(8), 1));
        // Only the first three ranks get their own frame; every later row shares the plain one.
        assertEquals(R.drawable.facebook_profile_picture_frame_first, frame(list.getChildAt(0)));
        assertEquals(R.drawable.facebook_profile_picture_frame_second, frame(list.getChildAt(1)));
        assertEquals(R.drawable.facebook_profile_picture_frame_third, frame(list.getChildAt(2)));
        assertEquals(R.drawable.facebook_profile_picture_frame, frame(list.getChildAt(3)));
        Button more = (Button) list.getChildAt(10);
        assertEquals(app.getString(R.string.display_more_friends_button_text), more.getText());

        more.performClick();
        // The click appends the remaining three rows and removes the button, since all 13 children
        // are now rows.
        assertEquals("F11 F10 F9 F8 F7 F6 F5 F4 Sara F3 F2 F1 F0", names(list));
        assertEquals(13, list.getChildCount());
        // Pictures load in the background, so the test polls for up to 20 seconds until every row
        // holds a BitmapDrawable.
        TestSupport.runUntil(() -> IntStream.range(0, 13).allMatch(i -> picture(list, i) != null),
                20000);
        BitmapDrawable first = picture(list, 0);
        BitmapDrawable last = picture(list, 12);
        // The first row, F11, shows the downloaded PNG, and its height of 3 proves it came from
        // the server. The last row, F0, falls back to the bundled default picture because its URL
        // fails.
        assertEquals(3, first.getBitmap().getHeight());
        assertEquals(R.drawable.facebook_default_male_profile_picture,
                shadowOf(last).getCreatedFromResId());

        // Leaving frees the downloaded pictures but not the shared default one.
        screen.pause().stop().destroy();
        assertTrue(first.getBitmap().isRecycled());
        assertFalse(last.getBitmap().isRecycled());
    }

    /**
     * The picture handler blocks on the latch, so every download is still in flight when the
     * screen is destroyed.
     */
    @Test
    public void leavingBeforeThePicturesArriveDoesNotCrash() throws Exception {
        CountDownLatch arrive = new CountDownLatch(1);
        server.createContext("/slow.png", exchange -> {
            try {
                arrive.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // A 404 with length -1 sends no body, so the late downloads fail rather than deliver a
            // bitmap.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        TestAccount account = me(ALL);
        for (int i = 0; i < 3; i++) {
            account.addFriend("200" + i, "F" + i, pictures + "slow.png");
            FirebaseDatabase.getInstance().getReference().child("users").child("200" + i).setValue(record("F" + i, i));
        }
        try {
            ActivityController<FriendsActivity> screen = open(loginFromIntro(account, 3));
            // Three friends plus Sara give four rows and no "more" button, which only appears
            // beyond ten.
            assertEquals(4, ((ViewGroup) screen.get().findViewById(R.id.friends_main_layout))
                    .getChildCount());
            screen.pause().stop().destroy();
        } finally {
            // Releasing the latch in finally lets the blocked handler threads return even when an
            // assertion fails.
            arrive.countDown();
        }
    }

    /**
     * Without "user_friends" the list holds only a prompt text (child 0) and its button (child 1).
     */
    @Test
    public void withoutFriendsPermissionAsksForItAndReloadsTheList() throws Exception {
        TestAccount account = me(Arrays.asList("public_profile", "email"));
        FriendsActivity friends = openFriends(account, 3);
        ViewGroup list = friends.findViewById(R.id.friends_main_layout);
        assertEquals(app.getString(R.string.get_permission_text_view_text), text(list, 0));

        // The user grants the permission when the button asks for it.
        TestAccount granting = me(ALL).addFriend("2001", "Ali", pictures + "p.png")
                .addFriend("2002", "Omar", pictures + "p.png");
        FirebaseDatabase.getInstance().getReference().child("users").child("2001").setValue(record("Ali", 5));
        FirebaseDatabase.getInstance().getReference().child("users").child("2002").setValue(record("Omar", 1));
        // The device account is switched before the click, so the permission request returns as
        // the granting account, which the reload then reads.
        TestAccount.setDeviceAccount(granting);
        list.getChildAt(1).performClick();
        awaitLoaded();

        // Rows are ranked by solved level: Ali 5, Sara 3, Omar 1.
        assertEquals("Ali Sara Omar", names(list));
    }

    /**
     * Ali is a friend but has no record under "users", so no friend is playing.
     */
    @Test
    public void grantedPermissionWithNoFriendPlayingInvitesAndCloses() throws Exception {
        TestAccount account = me(Arrays.asList("public_profile", "email"));
        FriendsActivity friends = openFriends(account, 3);
        ViewGroup list = friends.findViewById(R.id.friends_main_layout);

        TestAccount.setDeviceAccount(me(ALL).addFriend("2001", "Ali", pictures + "p.png"));
        list.getChildAt(1).performClick();
        awaitLoaded();

        // The reloaded screen knows the permission was granted: it invites instead of asking.
        assertEquals(app.getString(R.string.invite_friends_text_view_text), text(list, 0));
        list.getChildAt(1).performClick();
        // The invite button reports success with a toast and closes the screen.
        assertEquals("Invitation sent successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(friends.isFinishing());
    }

    @Test
    public void failedLoadShowsErrorAndOkCloses() throws Exception {
        TestAccount account = me(ALL).addFriend("2001", "Ali", pictures + "p.png");
        FirebaseDatabase.getInstance().getReference().child("users").child("2001").setValue(record("Ali", 5));
        IntroActivity intro = loginFromIntro(account, 3);
        // The Facebook session ends before the list is read.
        LoginManager.getInstance().logOut();
        FriendsActivity friends = open(intro).get();

        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.facebook_friends_loading_error),
                ((TextView) error.findViewById(R.id.message_dialog_content_text_view)).getText()
                        .toString());
        // The error dialog leaves the screen open; only its OK button finishes the activity.
        assertFalse(friends.isFinishing());
        error.findViewById(R.id.message_dialog_ok_button).performClick();
        assertTrue(friends.isFinishing());
    }

    /**
     * A PausedExecutorService holds the AsyncTask's background work until runAll, so the screen
     * can be destroyed while the load is still pending.
     */
    @Test
    public void closingWhileTheListLoadsDismissesTheProgressAndDropsTheLateResult()
            throws Exception {
        IntroActivity intro = loginFromIntro(me(ALL), 3);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<FriendsActivity> screen = start(intro);
        Dialog progress = ShadowDialog.getLatestDialog();
        screen.pause().stop().destroy();
        // Destroying the screen dismisses the progress dialog it opened for the load.
        assertFalse(progress.isShowing());

        // Running the held load now and draining the main looper delivers the late result; the
        // list staying empty shows the result is dropped once the screen is gone.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = screen.get().findViewById(R.id.friends_main_layout);
        assertEquals(0, list.getChildCount());
    }

    /**
     * The signed-in player, id 1001, whose own picture also comes from the test server.
     */
    private TestAccount me(List<String> permissions) {
        return new TestAccount("1001", "Sara", "sara@example.com", pictures + "p.png",
                permissions);
    }

    /**
     * Saves local progress with four stars, the given solved level and seven unsolved question
     * flags, then logs in from the intro. The first awaitLoaded waits for the intro's start-up
     * work, the second for the login.
     */
    private IntroActivity loginFromIntro(TestAccount account, int solvedLevel) throws Exception {
        TestAccount.setDeviceAccount(account);
        UserPreferences.savePreferences(app, 4, solvedLevel, 2,
                Collections.nCopies(7, false));
        IntroActivity intro = TestSupport.launchToIntro();
        awaitLoaded();
        intro.findViewById(R.id.login_button).performClick();
        awaitLoaded();
        return intro;
    }

    private FriendsActivity openFriends(TestAccount account, int solvedLevel) throws Exception {
        return open(loginFromIntro(account, solvedLevel)).get();
    }

    /**
     * Unlike start, this also waits for the list load, so the rows are in place when it returns.
     */
    private ActivityController<FriendsActivity> open(IntroActivity intro) {
        ActivityController<FriendsActivity> screen = start(intro);
        awaitLoaded();
        return screen;
    }

    /** Opens the friends screen from the intro's button, leaving its load to run. */
    private ActivityController<FriendsActivity> start(IntroActivity intro) {
        // The friends button only starts an intent; awaitStarted waits up to five seconds for it,
        // and the screen is then built from that intent.
        intro.findViewById(R.id.friends_button).performClick();
        return Robolectric.buildActivity(FriendsActivity.class,
                TestSupport.awaitStarted(intro, 5000)).setup();
    }

    private static Map<String, Object> record(String name, int solvedLevel) {
        // The shape of a user node under "users": a name and a solved level are all that ranking a
        // friend reads here.
        Map<String, Object> record = new HashMap<>();
        record.put("name", name);
        record.put("solvedLevel", solvedLevel);
        return record;
    }

    /**
     * Keeps only FriendLineView rows, skipping the "more" button and prompt texts, and joins their
     * names in display order.
     */
    private static String names(ViewGroup list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof FriendLineView) {
                names.add(text(list.getChildAt(i), 0));
            }
        }
        return String.join(" ", names);
    }

    /** The name (0) or score (1) of a row, or the text of a child of the list. */
    private static String text(View view, int index) {
        ViewGroup group = (ViewGroup) view;
        // A row's second child is the group holding name and score; any other view is read by
        // direct child index.
        View child = view instanceof FriendLineView
                ? ((ViewGroup) group.getChildAt(1)).getChildAt(index) : group.getChildAt(index);
        return ((TextView) child).getText().toString();
    }

    /**
     * Returns null while the row's picture is unset, which is what the polling in the first test
     * waits on.
     */
    private static BitmapDrawable picture(ViewGroup list, int row) {
        return (BitmapDrawable) ((FriendLineView) list.getChildAt(row)).getImageView()
                .getDrawable();
    }

    private static int frame(View row) {
        // A row's first child is a group whose child 1 is the frame; the shadow reports which
        // drawable resource created it.
        ImageView frame = (ImageView) ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(1);
        Drawable drawable = frame.getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }
}
