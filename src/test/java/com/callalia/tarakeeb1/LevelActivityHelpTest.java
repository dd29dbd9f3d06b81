/*
 * Exercises the help flow of a level. A tapped question line opens a help dialog that spends one
 * saved help per revealed part. With no helps left, it hands over to a dialog offering a video, an
 * invitation or cancel, and each of these shows the help dialog again. Each test seeds progress
 * and groups, opens a level, and drives views by clicking and idling the main looper. Results are
 * read both from the dialogs and from the saved preferences.
 */
package com.callalia.tarakeeb1;

import static com.callalia.tarakeeb1.TestSupport.dialog;
import static com.callalia.tarakeeb1.TestSupport.loadGroups;
import static com.callalia.tarakeeb1.TestSupport.logIn;
import static com.callalia.tarakeeb1.TestSupport.openLevel;
import static com.callalia.tarakeeb1.TestSupport.saveProgress;
import static com.callalia.tarakeeb1.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Helps in a level: HelpDialog, SelectHelpMethodDialog and SelectQuestionActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelActivityHelpTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opens the same preferences file the app writes (mode 0 is private), so the tests can check
     * the saved help count directly.
     */
    private final SharedPreferences saved = app.getSharedPreferences("tarakeeb_preferences", 0);

    @Before
    public void setUp() {
        TestSupport.resetState();
    }

    @Test
    public void eachHelpRevealsOneMorePartAndTheWholeAnswerCostsNothing() throws Exception {
        // Four helps are saved here, as the dialog title then shows.
        saveProgress(4, 0, 4);
        loadGroups();
        LevelActivity level = openLevel(0, 1);
        click(questionLine(level, 2));
        Dialog help = dialog(level, "HelpDialog");
        assertEquals("المساعدات المتاحة: 4", text(help, R.id.help_dialog_title));
        assertEquals("تحمل بيتها على ظهرها", text(help, R.id.help_dialog_question));

        // Worked trace: the help count goes from 4 to 3, 2, then 1 as the answer grows by parts.
        // The third click already shows the whole word, so the fourth click changes neither the
        // text nor the count.
        String[] shown = {"سل", "سلحف", "سلحفاة", "سلحفاة"};
        int[] left = {3, 2, 1, 1};
        for (int i = 0; i < 4; i++) {
            click(help.findViewById(R.id.help_dialog_button));
            assertEquals(shown[i], text(help, R.id.help_dialog_edit_text));
            assertEquals(left[i], saved.getInt("allowedHelps", -1));
        }
        assertEquals("المساعدات المتاحة: 1", text(help, R.id.help_dialog_title));
    }

    @Test
    public void withNoHelpsLeftWatchingAVideoAddsTheReward() throws Exception {
        // No helps are saved, so the help button has nothing to spend.
        saveProgress(4, -1, 0);
        loadGroups();
        LevelActivity level = openLevel(0, 0);
        click(questionLine(level, 0));
        Dialog help = dialog(level, "HelpDialog");

        click(help.findViewById(R.id.help_dialog_button));
        assertEquals(View.GONE, help.getWindow().getDecorView().getVisibility());
        Dialog select = dialog(level, "SelectHelpMethodDialog");
        // The invitation stays disabled while logged out; the logged-in test below sees it
        // enabled.
        assertFalse(select.findViewById(R.id.select_help_method_dialog_invite_friend_button)
                .isEnabled());

        click(select.findViewById(R.id.select_help_method_dialog_watch_video_button));
        // The video reward restores the hidden help dialog and adds exactly one help, from 0 to 1.
        assertEquals(View.VISIBLE, help.getWindow().getDecorView().getVisibility());
        assertEquals("المساعدات المتاحة: 1", text(help, R.id.help_dialog_title));
        assertEquals(1, saved.getInt("allowedHelps", -1));

        // Spending that single help reveals the first letter and returns the count to 0.
        click(help.findViewById(R.id.help_dialog_button));
        assertEquals("أ", text(help, R.id.help_dialog_edit_text));
        assertEquals(0, saved.getInt("allowedHelps", -1));
    }

    @Test
    public void cancelAndAMissingVideoBringTheHelpDialogBackWithoutHelps() throws Exception {
        // Makes ad loads fail, so the video choice ends in a failure message instead of a reward.
        MobileAds.failLoads = true;
        saveProgress(4, -1, 0);
        loadGroups();
        LevelActivity level = openLevel(0, 0);
        click(questionLine(level, 0));
        Dialog help = dialog(level, "HelpDialog");

        // The add button opens the selection dialog even before the help button is tried, and
        // cancelling it shows the help dialog again.
        click(help.findViewById(R.id.help_dialog_add_button));
        click(dialog(level, "SelectHelpMethodDialog")
                .findViewById(R.id.select_help_method_dialog_cancel_button));
        assertEquals(View.VISIBLE, help.getWindow().getDecorView().getVisibility());

        click(help.findViewById(R.id.help_dialog_button));
        click(dialog(level, "SelectHelpMethodDialog")
                .findViewById(R.id.select_help_method_dialog_watch_video_button));
        // The failure appears in a message dialog under the LoadDatabasePopupMessage tag. The help
        // dialog stays hidden until OK is pressed.
        Dialog message = dialog(level, "LoadDatabasePopupMessage");
        assertEquals(app.getString(R.string.failed_to_load_ad),
                text(message, R.id.message_dialog_content_text_view));
        assertEquals(View.GONE, help.getWindow().getDecorView().getVisibility());

        click(message.findViewById(R.id.message_dialog_ok_button));
        assertEquals(View.VISIBLE, help.getWindow().getDecorView().getVisibility());
        assertEquals("المساعدات المتاحة: 0", text(help, R.id.help_dialog_title));
        assertEquals(0, AppCommon.getUser(app).getAllowedHelps());
    }

    @Test
    public void invitingFriendsWhenLoggedInBringsTheHelpDialogBack() throws Exception {
        saveProgress(4, -1, 0);
        loadGroups();
        logIn();
        LevelActivity level = openLevel(0, 0);
        click(questionLine(level, 0));
        Dialog help = dialog(level, "HelpDialog");

        click(help.findViewById(R.id.help_dialog_add_button));
        View invite = dialog(level, "SelectHelpMethodDialog")
                .findViewById(R.id.select_help_method_dialog_invite_friend_button);
        assertTrue(invite.isEnabled());
        click(invite);
        assertEquals("Invitation sent successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, help.getWindow().getDecorView().getVisibility());
    }

    @Test
    public void selectQuestionListsUnsolvedQuestionsAndReturnsTheIndexAmongAll() throws Exception {
        // The extra true leaves question 0 solved, so its line opens no help dialog and the
        // question list holds only the other two questions.
        saveProgress(4, -1, 2, true);
        loadGroups();
        LevelActivity level = openLevel(0, 0);
        click(questionLine(level, 0));
        assertNull(level.getFragmentManager().findFragmentByTag("HelpDialog"));

        click(level.findViewById(R.id.help_button));
        // Robolectric does not start the requested activity itself, so the test builds
        // SelectQuestionActivity from the intent the level asked for.
        ShadowActivity.IntentForResult request = shadowOf(level).getNextStartedActivityForResult();
        SelectQuestionActivity select = Robolectric.buildActivity(SelectQuestionActivity.class,
                request.intent).setup().get();
        ViewGroup list = select.findViewById(R.id.select_question_main_layout);
        assertEquals(2, list.getChildCount());
        // The list holds questions 1 and 2, so its second child is question 2. The result carries
        // 2, the index among all questions, not 1.
        click(list.getChildAt(1));
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        assertEquals(2, result.getIntExtra("Question ID Message", -1));

        // Hands the result back to the level by hand, then idles so the help dialog it opens is
        // shown.
        shadowOf(level).receiveResult(request.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("حيوان طويل الرقبة",
                text(dialog(level, "HelpDialog"), R.id.help_dialog_question));
    }

    private static View questionLine(LevelActivity level, int question) {
        ViewGroup lines = level.findViewById(R.id.level_questions_layout);
        // Question lines sit at odd child indexes, so question 2 is child 5.
        return lines.getChildAt(2 * question + 1);
    }

    private static void click(View view) {
        // Idling the main looper after the click runs posted work, such as dialog fragment
        // commits, before the test looks for a dialog.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
