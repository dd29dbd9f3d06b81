/*
 * Drives one level activity end to end. Tiles move into the answer box and Check compares it: a
 * wrong answer costs a star, while a right one fills its question line and removes its tiles.
 * Solving every question saves the level and shows a finish dialog whose Next returns the level
 * id. Further tests cover recreation, a missing group, the game's last level, Reload, a locked
 * solved level, the star header, running out of stars and logged-in extras, checking both views
 * and saved preferences.
 */
package com.callalia.tarakeeb1;

import static com.callalia.tarakeeb1.TestSupport.dialog;
import static com.callalia.tarakeeb1.TestSupport.loadGroups;
import static com.callalia.tarakeeb1.TestSupport.logIn;
import static com.callalia.tarakeeb1.TestSupport.openLevel;
import static com.callalia.tarakeeb1.TestSupport.saveProgress;
import static com.callalia.tarakeeb1.TestSupport.text;
import static com.callalia.tarakeeb1.TestSupport.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.TextView;

import com.callalia.tarakeeb1.database.GroupDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Playing a level: tiles, answer box, Clear, Check, stars, Reload and the finish.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the app saves to; asserts read stars, solvedLevel and the
     * per-question flags from it.
     */
    private final SharedPreferences saved = app.getSharedPreferences("tarakeeb_preferences", 0);

    @Before
    public void setUp() {
        TestSupport.resetState();
    }

    @Test
    public void solvingLevelThroughTilesEndsWithFinishDialogAndNext() throws Exception {
        // Starts with four stars, no solved level and two helps. An empty Check below leaves stars
        // at 4, and a wrong answer takes them to 3.
        saveProgress(4, -1, 2);
        loadGroups();
        LevelActivity level = openLevel(0, 0);
        assertEquals("ملك الغابة", line(level, 0, 3));
        assertEquals("3", line(level, 0, 1));
        // An unsolved line shows " -1" as its number part; once the question is solved, that part
        // becomes empty.
        assertEquals(" -1", line(level, 0, 4));
        assertEquals(6, visibleTiles(level).size());

        // Check with an empty answer box costs nothing, so stars stay at 4.
        level.findViewById(R.id.check_button).performClick();
        assertEquals(4, saved.getInt("stars", -1));

        tile(level, "أ").performClick();
        tile(level, "ل").performClick();
        assertEquals("أل", answerBox(level));
        assertEquals(4, visibleTiles(level).size());
        // Clear empties the box and shows the two used tiles again, back to six.
        level.findViewById(R.id.clear_button).performClick();
        assertEquals("", answerBox(level));
        assertEquals(6, visibleTiles(level).size());

        // A wrong answer costs one star (4 to 3), starts the refill timer and puts the tiles back.
        solve(level, "أ", "ل");
        assertEquals(3, saved.getInt("stars", -1));
        assertTrue(AppCommon.getRefillTimer().isRunning());
        assertEquals("", answerBox(level));
        assertEquals(6, visibleTiles(level).size());

        // The right answer fills the line, hides its two tiles for good (six to four), shows
        // Reload and saves the question's flag.
        solve(level, "أ", "سد");
        assertEquals("أسد", line(level, 0, 0));
        assertEquals("", line(level, 0, 4));
        assertEquals(4, visibleTiles(level).size());
        assertEquals(View.VISIBLE, level.findViewById(R.id.level_reload_button).getVisibility());
        assertTrue(saved.getBoolean("solvedQuestion0", false));

        // Once the last question is solved the level counts as solved: solvedLevel becomes 0, the
        // per-question flags are cleared and the group's correct count rises to 1.
        solve(level, "جم", "ل");
        solve(level, "زرا", "فة");
        assertEquals(0, saved.getInt("solvedLevel", -1));
        assertFalse(saved.getBoolean("solvedQuestion0", true));
        assertEquals(1, GroupDatabase.getInstance(app).getGroup(0).getCorrectCount());
        Dialog finish = dialog(level, "FinishLevelDialog");
        // Sharing stays disabled while logged out.
        assertFalse(finish.findViewById(R.id.finish_level_dialog_share_button).isEnabled());

        finish.findViewById(R.id.finish_level_dialog_next_button).performClick();
        assertTrue(level.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(level).getResultCode());
        // Next finishes with RESULT_OK and carries the level id 0.
        assertEquals(0, shadowOf(level).getResultIntent().getIntExtra("Level ID Message", -1));
    }

    @Test
    public void finishDialogKeepsItsTextsWhenTheScreenIsRecreated() throws Exception {
        saveProgress(4, -1, 2, true, true);
        loadGroups();
        LevelActivity level = openLevel(0, 0);
        solve(level, "زرا", "فة");
        // After recreation the latest dialog is the finish dialog again, and its title and content
        // must still show their strings.
        level.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog finish = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.finish_dialog_title),
                text(finish, R.id.finish_level_dialog_title_text_view));
        assertEquals(app.getString(R.string.finish_level_dialog_content),
                text(finish, R.id.finish_level_dialog_content_text_view));
    }

    @Test
    public void aLevelThatIsNotFoundShowsTheErrorAndBackLeaves() throws Exception {
        // Without loadGroups, group 5 cannot be found, and the level shows its error dialog under
        // the LoadDatabasePopupMessage tag.
        LevelActivity level = openLevel(5, 0);
        assertNotNull(level.getFragmentManager().findFragmentByTag("LoadDatabasePopupMessage"));
        level.finishAfterTransition();
        assertTrue(level.isFinishing());
    }

    @Test
    public void finishingTheLastLevelOfTheLastGroupShowsFinishGameWhoseNextGoesToIntro()
            throws Exception {
        // With solvedLevel 7, only the game's last level is left. Its four answers push
        // solvedLevel to 8 and show FinishGameDialog instead of the level dialog.
        saveProgress(4, 7, 2);
        loadGroups();
        LevelActivity level = openLevel(2, 2);
        solve(level, "سا", "عة");
        solve(level, "مص", "باح");
        solve(level, "مر", "آة");
        solve(level, "سر", "ير");
        assertEquals(8, saved.getInt("solvedLevel", -1));
        assertNull(level.getFragmentManager().findFragmentByTag("FinishLevelDialog"));

        dialog(level, "FinishGameDialog").findViewById(R.id.finish_level_dialog_next_button)
                .performClick();
        Intent intro = shadowOf(level).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        // CLEAR_TOP sends the player back to the intro already on the stack.
        assertTrue((intro.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void reloadUnsolvesAnsweredQuestionsAndClearsTheSavedFlags() throws Exception {
        // Question 0 starts solved, so its answer and the loss of its two tiles show at once.
        saveProgress(4, -1, 2, true);
        loadGroups();
        LevelActivity level = openLevel(0, 0);
        assertEquals("أسد", line(level, 0, 0));
        assertEquals(4, visibleTiles(level).size());

        // Reload puts back the placeholder, length and number, returns both tiles, clears the
        // saved flag and hides itself.
        level.findViewById(R.id.level_reload_button).performClick();
        assertEquals("حروف", line(level, 0, 0));
        assertEquals("3", line(level, 0, 1));
        assertEquals(" -1", line(level, 0, 4));
        assertEquals(6, visibleTiles(level).size());
        assertFalse(saved.getBoolean("solvedQuestion0", true));
        assertEquals(View.INVISIBLE, level.findViewById(R.id.level_reload_button).getVisibility());

        solve(level, "أ", "سد");
        assertEquals("أسد", line(level, 0, 0));
    }

    @Test
    public void alreadySolvedLevelOpensLockedAndFinishesCanceled() throws Exception {
        // solvedLevel 0 covers this level, so it opens with every answer shown and no tiles, and
        // Check and help are not clickable.
        saveProgress(4, 0, 2);
        loadGroups();
        LevelActivity level = openLevel(0, 0);
        assertFalse(level.findViewById(R.id.check_button).isClickable());
        assertFalse(level.findViewById(R.id.help_button).isClickable());
        assertEquals(View.INVISIBLE, level.findViewById(R.id.level_reload_button).getVisibility());
        assertEquals("زرافة", line(level, 2, 0));
        assertEquals(0, visibleTiles(level).size());

        // Back on a device ends in the activity's own finish(); onBackPressed() here does not.
        level.finishAfterTransition();
        // Leaving without solving anything in this visit reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(level).getResultCode());
    }

    @Test
    public void headerShowsStarsUpToTheLoggedOutCapAndTheRefillTime() throws Exception {
        saveProgress(2, -1, 2);
        loadGroups();
        LevelActivity level = openLevel(0, 0);
        // The next star is due in 69 s, as the intro sets it.
        AppCommon.getRefillTimer().start(69000L, app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        String timer = ((TextView) level.findViewById(R.id.level_star_timer_text_view)).getText()
                .toString();
        // The regex leaves room for the time spent before and during the half-second idle.
        assertTrue(timer, timer.matches("1:0[5-8]"));
        // Expected looks for stars one to six while logged out with two stars: the two owned stars
        // are normal, the two more up to the cap are gray, and the last two are black.
        int[] looks = {R.drawable.star_normal, R.drawable.star_normal, R.drawable.star_gray,
                R.drawable.star_gray, R.drawable.star_black, R.drawable.star_black};
        ViewGroup header = level.findViewById(R.id.level_header_linear_layout);
        for (int i = 0; i < 6; i++) {
            // The header holds the timer, then the stars from the sixth to the first.
            assertEquals(looks[i], look(header.getChildAt(6 - i)));
        }
    }

    @Test
    public void losingTheLastStarTurnsCheckIntoTheAddStarsButton() throws Exception {
        // With one star, a wrong answer spends it and Check switches to the add-stars background.
        saveProgress(1, -1, 2);
        loadGroups();
        LevelActivity level = openLevel(0, 0);
        solve(level, "أ", "ل");
        assertEquals(0, saved.getInt("stars", -1));
        assertEquals(R.drawable.check_button_stars, look(level.findViewById(R.id.check_button)));

        // At zero stars Check opens AddStarsDialog instead of checking. Even the right answer is
        // not applied, and no star is taken.
        solve(level, "أ", "سد");
        assertNotNull(level.getFragmentManager().findFragmentByTag("AddStarsDialog"));
        assertEquals("حروف", line(level, 0, 0));
        assertEquals(0, saved.getInt("stars", -1));
    }

    @Test
    public void loggedInPlayerHasSixStarsAndSharingTheFinishGivesAHelp() throws Exception {
        saveProgress(4, -1, 2);
        loadGroups();
        // Logged in, the cap is six. The fourth star (child 3) is normal and the sixth star (child
        // 1) is gray, not black.
        logIn();
        LevelActivity level = openLevel(0, 0);
        ViewGroup header = level.findViewById(R.id.level_header_linear_layout);
        assertEquals(R.drawable.star_normal, look(header.getChildAt(3)));
        assertEquals(R.drawable.star_gray, look(header.getChildAt(1)));

        solve(level, "أ", "سد");
        solve(level, "جم", "ل");
        solve(level, "زرا", "فة");
        View share = dialog(level, "FinishLevelDialog")
                .findViewById(R.id.finish_level_dialog_share_button);
        assertTrue(share.isEnabled());
        // Sharing the finish adds one help, from 2 to 3, and finishes the level with RESULT_OK.
        share.performClick();
        assertEquals(3, saved.getInt("allowedHelps", -1));
        assertTrue(level.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(level).getResultCode());
    }

    private List<TextView> visibleTiles(LevelActivity level) {
        List<TextView> tiles = new ArrayList<>();
        // Looks up tiles answer_part_1 to answer_part_20 by resource name. Every id in that range
        // must resolve to a view in this layout.
        for (int i = 1; i <= 20; i++) {
            TextView tile = level.findViewById(
                    app.getResources().getIdentifier("answer_part_" + i, "id", app.getPackageName()));
            if (tile.getVisibility() == View.VISIBLE) {
                tiles.add(tile);
            }
        }
        return tiles;
    }

    private void solve(LevelActivity level, String... parts) {
        for (String part : parts) {
            tile(level, part).performClick();
        }
        // Check follows the tiles, and the looper idles so any dialog that Check opens is
        // committed.
        level.findViewById(R.id.check_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A text of a question line: 0 answer, 1 length, 3 clue, 4 number. */
    private static String line(LevelActivity level, int question, int part) {
        ViewGroup lines = level.findViewById(R.id.level_questions_layout);
        // Question lines are the odd children of the layout, so question 2 is child 5.
        ViewGroup line = (ViewGroup) lines.getChildAt(2 * question + 1);
        return ((TextView) line.getChildAt(part)).getText().toString();
    }

    private static String answerBox(LevelActivity level) {
        return ((TextView) level.findViewById(R.id.answer_edit_text)).getText().toString();
    }

    private static int look(View view) {
        // Robolectric records the resource a drawable was created from, which tells the star and
        // button looks apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
