/*
 * Runs the intro's login button against a fake Facebook account and the Firebase database. It then
 * checks three places that must agree: AppCommon's login state and limits, the local preferences
 * and group database, and the user's node under "users". Progress is merged by comparing solved
 * level first and, at equal levels, the count of true question flags; the side that is ahead
 * overwrites the other. Each test seeds the server and the preferences before launching the intro,
 * because the intro's start-up check reads them.
 */
package com.callalia.tarakeeb1;

import static com.callalia.tarakeeb1.TestSupport.awaitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callalia.tarakeeb1.TarakeebApplication.LoginState;
import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.database.GroupDatabase;
import com.callalia.tarakeeb1.util.GenerateTimeStore;
import com.callalia.tarakeeb1.util.UserPreferences;
import com.facebook.AccessToken;
import com.facebook.TestAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login from the intro's login button (FacebookLoginThread, FacebookHelper,
 * FirebaseHelper, User.syncWithRemote) with its failures, and logout after confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityLoginTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetState();
    }

    @Test
    public void loginSavesNewUserAndGivesThisAppsInvitersAHelp() throws Exception {
        // Only the app request titled with this app's Arabic name counts; the one from another
        // game is ignored.
        TestAccount.setDeviceAccount(account("1001")
                .addAppRequest(app.getString(R.string.app_name_arabic), "2002", "Ali")
                .addAppRequest("Other game", "3003", "Omar"));
        users().child("2002").setValue(record(0, 3));
        users().child("3003").setValue(record(0, 3));
        // Six stars are saved, but the logged-out start-up check brings them down to 4 before
        // login.
        saveProgress(6, 1, true);

        IntroActivity intro = TestSupport.launchToIntro();
        login(intro);

        assertEquals(LoginState.LOGGED_IN, AppCommon.loginState);
        // Login raises maxRetries from the logged-out value of 4 to 6.
        assertEquals(6, AppCommon.maxRetries);
        assertEquals(View.VISIBLE, intro.findViewById(R.id.friends_button).getVisibility());
        assertEquals(app.getString(R.string.facebook_button_logged_in_label),
                ((TextView) intro.findViewById(R.id.login_button)).getText().toString());
        assertEquals("welcome Sara", ShadowToast.getTextOfLatestToast());
        // The start-up check capped the stars at 4, below the logged-in cap of 6.
        assertTrue(AppCommon.getRefillTimer().isRunning());
        // The database returns numbers as Long, hence the 1L-style expectations.
        Map<?, ?> me = server("1001");
        assertEquals("Sara", me.get("name"));
        assertEquals("http://127.0.0.1/1001.png", me.get("imageUrl"));
        assertEquals(1L, me.get("solvedLevel"));
        assertEquals(Arrays.asList(true, false, false, false, false, false, false),
                me.get("solvedQuestion"));
        // Ali's app request earns him one more help, 3 to 4; Omar's request from another game
        // leaves him at 3.
        assertEquals(4L, server("2002").get("allowedHelps"));
        assertEquals(3L, server("3003").get("allowedHelps"));
    }

    /**
     * The server is at level 4 with flags true,true, and local is at level 0. The server's
     * progress replaces the local one, including the local third flag.
     */
    @Test
    public void serverAheadGivesItsProgressToLocalAndGroups() throws Exception {
        TestAccount.setDeviceAccount(account("1001"));
        users().child("1001").setValue(record(4, 5, true, true));
        saveProgress(4, 0, true, true, true);

        login(TestSupport.launchToIntro());

        User user = AppCommon.getUser(app);
        assertEquals(4, user.getSolvedLevel());
        assertEquals(Arrays.asList(true, true, false, false, false, false, false),
                user.getSolvedQuestions());
        // A default of -9 makes a missing key fail the check instead of matching.
        assertEquals(4, prefs().getInt("solvedLevel", -9));
        assertFalse(prefs().getBoolean("solvedQuestion2", true));
        // With three levels per group, level 4 finishes group 0 (levels 0-2) and covers levels 3
        // and 4 of group 1, a count of 2. Group 1's question 2 is in progress, and the server's
        // flags true,true mark its answers 0 and 1 answered and answer 2 not.
        GroupDatabase groups = GroupDatabase.getInstance(app);
        assertTrue(groups.getGroup(0).isFinished());
        assertEquals(2, groups.getGroup(1).getCorrectCount());
        assertTrue(groups.getGroup(1).getQuestion(2).getAnswer(1).isAnswered());
        assertFalse(groups.getGroup(1).getQuestion(2).getAnswer(2).isAnswered());
        assertEquals(4L, server("1001").get("solvedLevel"));
    }

    /**
     * The stored list holds only two flags; fromDatabase pads it to the seven the local side uses.
     */
    @Test
    public void aUserReadFromTheServerHoldsSevenFlags() {
        users().child("1001").setValue(record(4, 5, true, true));

        User user = User.fromDatabase(snapshot("1001"));

        assertEquals(Arrays.asList(true, true, false, false, false, false, false),
                user.getSolvedQuestions());
    }

    /**
     * First run: local level 5 beats the server's 2, so the server takes 5. Second run: both are
     * at level 5 and local has two true flags against the server's one. The local flags replace
     * the server's list outright rather than merging with it, giving false,true,true.
     */
    @Test
    public void localAheadOrWithMoreFlagsAtTheSameLevelIsSavedToServer() throws Exception {
        TestAccount.setDeviceAccount(account("1001"));
        users().child("1001").setValue(record(2, 2, true, true, true));
        saveProgress(4, 5, true);
        login(TestSupport.launchToIntro());
        assertEquals(5L, server("1001").get("solvedLevel"));
        assertEquals(5, AppCommon.getUser(app).getSolvedLevel());

        TestSupport.resetState();
        TestAccount.setDeviceAccount(account("1001"));
        users().child("1001").setValue(record(5, 2, true));
        saveProgress(4, 5, false, true, true);
        login(TestSupport.launchToIntro());
        assertEquals(Arrays.asList(false, true, true, false, false, false, false),
                server("1001").get("solvedQuestion"));
    }

    /**
     * No device account is set at first, so the login cannot complete and the user stays logged
     * out.
     */
    @Test
    public void cancelledOrFailedLoginLeavesUserLoggedOut() throws Exception {
        saveProgress(4, 1, true);
        IntroActivity intro = TestSupport.launchToIntro();
        login(intro);
        assertEquals(LoginState.LOGGED_OUT, AppCommon.loginState);
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.friends_button).getVisibility());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // An account whose profile holds no id cannot be keyed on the server.
        TestAccount.setDeviceAccount(account(null));
        login(intro);
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.facebook_connection_error),
                ((TextView) error.findViewById(R.id.message_dialog_content_text_view)).getText()
                        .toString());
        // OK only closes the error: the intro stays open and the local level 1 is kept.
        error.findViewById(R.id.message_dialog_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(error.isShowing());
        assertFalse(intro.isFinishing());
        assertEquals(LoginState.LOGGED_OUT, AppCommon.loginState);
        assertEquals(4, AppCommon.maxRetries);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.friends_button).getVisibility());
        assertEquals(1, AppCommon.getUser(app).getSolvedLevel());
    }

    /**
     * Pressing the login button while logged in asks for confirmation through a
     * QuestionPopupMessage fragment.
     */
    @Test
    public void logoutAfterConfirmationResetsProgressAndStars() throws Exception {
        TestAccount.setDeviceAccount(account("1001"));
        GenerateTimeStore.setLastGenerate(app, System.currentTimeMillis());
        saveProgress(6, 4, true);
        IntroActivity intro = TestSupport.launchToIntro();
        login(intro);
        assertEquals(LoginState.LOGGED_IN, AppCommon.loginState);

        intro.findViewById(R.id.login_button).performClick();
        // Idling the main looper lets the fragment transaction commit so the fragment can be found
        // by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment question = (DialogFragment) intro.getFragmentManager()
                .findFragmentByTag("QuestionPopupMessage");
        question.getDialog().findViewById(R.id.question_message_dialog_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Logout clears both the Facebook token and the Firebase user. It resets progress to level
        // -1 with every flag false and brings the six stars down to 4, in memory, in preferences
        // and in the group database alike.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginState.LOGGED_OUT, AppCommon.loginState);
        assertEquals(4, AppCommon.maxRetries);
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.friends_button).getVisibility());
        User user = AppCommon.getUser(app);
        assertEquals(-1, user.getSolvedLevel());
        assertEquals(4, user.getStars());
        assertEquals(-1, prefs().getInt("solvedLevel", -9));
        assertEquals(4, prefs().getInt("stars", -9));
        assertFalse(prefs().getBoolean("solvedQuestion0", true));
        GroupDatabase groups = GroupDatabase.getInstance(app);
        assertFalse(groups.getGroup(0).isFinished());
        assertEquals(0, groups.getGroup(1).getCorrectCount());
        assertFalse(groups.getGroup(1).getQuestion(2).getAnswer(0).isAnswered());
    }

    /** Clicks the login button and waits until the login thread has finished. */
    private static void login(IntroActivity intro) {
        // The first wait lets the intro's start-up work settle before the click.
        awaitLoaded();
        intro.findViewById(R.id.login_button).performClick();
        awaitLoaded();
    }

    /**
     * A null id builds an account whose profile holds no id, used for the failed-login case.
     */
    private static TestAccount account(String id) {
        return new TestAccount(id, "Sara", "sara@example.com", "http://127.0.0.1/1001.png",
                Arrays.asList("public_profile", "email", "user_friends"));
    }

    private void saveProgress(int stars, int solvedLevel, Boolean... flags) {
        // Arrays.asList gives a fixed-size list whose elements can still be set. Flags fill
        // positions from 0, and more than seven would throw.
        List<Boolean> solved = Arrays.asList(false, false, false, false, false, false, false);
        for (int i = 0; i < flags.length; i++) {
            solved.set(i, flags[i]);
        }
        UserPreferences.savePreferences(app, stars, solvedLevel, 2, solved);
    }

    private SharedPreferences prefs() {
        // Reads the same preferences file the app writes, in private mode (0).
        return app.getSharedPreferences("tarakeeb_preferences", 0);
    }

    /**
     * Mirrors a server user node; the flags go in as a list of whatever length is passed.
     */
    private static Map<String, Object> record(int solvedLevel, int allowedHelps,
                                              Boolean... flags) {
        Map<String, Object> record = new HashMap<>();
        record.put("name", "Sara");
        record.put("solvedLevel", solvedLevel);
        record.put("allowedHelps", allowedHelps);
        record.put("solvedQuestion", Arrays.asList(flags));
        return record;
    }

    private static DatabaseReference users() {
        return FirebaseDatabase.getInstance().getReference().child("users");
    }

    private static Map<?, ?> server(String id) {
        // Reading as Object.class yields the node as a plain map, with numbers as Long.
        return (Map<?, ?>) snapshot(id).getValue(Object.class);
    }

    /** Reads the user's node once, as FirebaseHelper does. */
    private static DataSnapshot snapshot(String id) {
        // A one-element array lets the anonymous listener hand the snapshot out. The result stays
        // null unless the listener runs before addListenerForSingleValueEvent returns.
        DataSnapshot[] node = new DataSnapshot[1];
        users().child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                node[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return node[0];
    }
}
