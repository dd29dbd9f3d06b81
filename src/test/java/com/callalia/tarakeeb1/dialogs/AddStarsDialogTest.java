/*
 * Takes a player with zero stars to the first level through the real screens and checks the
 * add-stars dialog that a check opens there. setUp saves zero stars and a star-generation time of
 * now, launches to the intro and follows each started screen to the level. It then waits for the
 * star timer to start. One test watches for stars; the other fails a Facebook login from the
 * dialog and follows the error back to the dialog and then closes it.
 */
package com.callalia.tarakeeb1.dialogs;

import static com.callalia.tarakeeb1.TestSupport.follow;
import static com.callalia.tarakeeb1.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callalia.tarakeeb1.AppCommon;
import com.callalia.tarakeeb1.GroupsActivity;
import com.callalia.tarakeeb1.IntroActivity;
import com.callalia.tarakeeb1.LevelActivity;
import com.callalia.tarakeeb1.LevelsActivity;
import com.callalia.tarakeeb1.R;
import com.callalia.tarakeeb1.TarakeebApplication;
import com.callalia.tarakeeb1.TestSupport;
import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.util.GenerateTimeStore;
import com.callalia.tarakeeb1.util.UserPreferences;
import com.facebook.TestAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AddStarsDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LevelActivity level;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetState();
        User user = AppCommon.getUser(app);
        user.setStars(0);
        user.saveToLocal(app);
        // Stamping the last generation as now keeps the star count at zero when the level opens.
        GenerateTimeStore.setLastGenerate(app, System.currentTimeMillis());
        IntroActivity intro = TestSupport.launchToIntro();
        intro.findViewById(R.id.start_button).performClick();
        follow(GroupsActivity.class).findViewById(100).performClick();
        follow(LevelsActivity.class).findViewById(101).performClick();
        level = follow(LevelActivity.class);
        // The intro's start refills no star and sets the timer going for the next one.
        TextView timer = level.findViewById(R.id.level_star_timer_text_view);
        TestSupport.runUntil(() -> !"0:00".contentEquals(timer.getText()), 20000);
    }

    @Test
    public void watchAtZeroStarsFillsTheStarsAndStopsTheTimer() {
        // Logged out, the dialog shows the text for players without a login and offers the
        // Facebook button.
        Dialog dialog = checkAtZeroStars();
        assertEquals(app.getString(R.string.add_stars_dialog_content_without_login),
                text(dialog, R.id.add_stars_dialog_content_text_view));
        assertEquals(View.VISIBLE,
                dialog.findViewById(R.id.add_stars_dialog_facebook_button).getVisibility());

        dialog.findViewById(R.id.add_stars_dialog_watch_button).performClick();
        assertFalse(dialog.isShowing());
        // Watching fills the stars to 4, both on the running user and in the saved preferences.
        assertEquals(4, AppCommon.getUser(app).getStars());
        assertEquals(4, UserPreferences.loadPreferences(app).getStars());
        // One second of looper time lets the timer redraw; with full stars it reads 0:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0:00",
                ((TextView) level.findViewById(R.id.level_star_timer_text_view)).getText().toString());
        // The check button is back on its normal background.
        assertEquals(R.drawable.check_button, shadowOf(
                level.findViewById(R.id.check_button).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aFailedLoginShowsAnErrorWhoseOkBringsTheDialogBackAndCloseDismissesIt() {
        Dialog dialog = checkAtZeroStars();
        // An account whose profile has no id cannot be read after signing in.
        TestAccount.setDeviceAccount(new TestAccount("", "Player", null, null,
                Arrays.asList("public_profile")));
        dialog.findViewById(R.id.add_stars_dialog_facebook_button).performClick();
        // The wait ends when the error dialog appears under the shared tag.
        TestSupport.runUntil(() -> message() != null, 20000);
        assertFalse(dialog.isShowing());
        // A failed login leaves the player logged out and the retry count untouched.
        assertEquals(TarakeebApplication.LoginState.LOGGED_OUT, AppCommon.loginState);
        assertEquals(4, AppCommon.maxRetries);
        assertEquals(app.getString(R.string.facebook_connection_error),
                text(message().getDialog(), R.id.message_dialog_content_text_view));

        // OK on the error brings the add-stars dialog back with its logged-out text.
        message().getDialog().findViewById(R.id.message_dialog_ok_button).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.add_stars_dialog_content_without_login),
                text(dialog, R.id.add_stars_dialog_content_text_view));

        dialog.findViewById(R.id.add_stars_dialog_close_button).performClick();
        // The idle lets the fragment removal run before the lookup, which must then find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(level.getFragmentManager().findFragmentByTag("AddStarsDialog"));
        assertEquals(0, AppCommon.getUser(app).getStars());
    }

    private Dialog checkAtZeroStars() {
        // Tapping one tile and checking at zero stars is what opens the dialog.
        level.findViewById(R.id.answer_part_1).performClick();
        level.findViewById(R.id.check_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddStarsDialog fragment =
                (AddStarsDialog) level.getFragmentManager().findFragmentByTag("AddStarsDialog");
        assertTrue(fragment.getDialog().isShowing());
        return fragment.getDialog();
    }

    private MessageDialog message() {
        // The login error uses the same tag as the splash's database error dialog.
        return (MessageDialog) level.getFragmentManager()
                .findFragmentByTag("LoadDatabasePopupMessage");
    }
}
