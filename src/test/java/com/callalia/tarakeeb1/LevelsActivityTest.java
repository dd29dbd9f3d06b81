/*
 * Walks the app's screens in order, from the intro through the groups screen and a group's levels
 * screen into a level. Each started intent is followed by building the requested activity, as the
 * system would. The tests check how level buttons show completed, open, closed and hidden levels,
 * and how these change when a level's result comes back. They also cover how a missing or wrong
 * group id leads through an error to an exiting intro, how a larger next group shows all its
 * levels, and how logging in from a level reloads it.
 */
package com.callalia.tarakeeb1;

import static com.callalia.tarakeeb1.TestSupport.hasText;
import static com.callalia.tarakeeb1.TestSupport.playToEnd;
import static com.callalia.tarakeeb1.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.database.GroupDatabase;
import com.callalia.tarakeeb1.dialogs.AddStarsDialog;
import com.callalia.tarakeeb1.dialogs.MessageDialog;
import com.callalia.tarakeeb1.util.GenerateTimeStore;
import com.facebook.TestAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.resetState();
    }

    @Test
    public void levelsShowTheirStatesAndASolvedLevelOpensTheNext() throws Exception {
        // Marks question 0 as solved before saving, so saveToLocal below writes that flag along
        // with the rest.
        AppCommon.getUser(app).setSolvedQuestion(0, true);
        // The local saveProgress takes solvedLevel and stars; here level 0 is solved and four
        // stars remain.
        saveProgress(0, 4);
        IntroActivity intro = TestSupport.launchToIntro();
        intro.findViewById(R.id.start_button).performClick();
        // Button 100 opens a group's levels screen, where level buttons start at id 101.
        follow(GroupsActivity.class).findViewById(100).performClick();
        LevelsActivity levels = follow(LevelsActivity.class);

        assertEquals("المرحلة ١", ((TextView) levels.findViewById(101)).getText().toString());
        // With level 0 solved, the first button is completed, the second is open and the third is
        // closed and not clickable. Ids 104 to 109 stay hidden because this group has three
        // levels.
        assertLevel(levels, 101, R.drawable.level_button_completed, true);
        assertLevel(levels, 102, R.drawable.level_button_open, true);
        assertLevel(levels, 103, R.drawable.level_button_closed, false);
        for (int id = 104; id <= 109; id++) {
            assertEquals(View.INVISIBLE, levels.findViewById(id).getVisibility());
        }
        // Tapping a closed level starts nothing.
        tap(levels.findViewById(103));
        assertNull(shadowOf(levels).getNextStartedActivity());

        levels.findViewById(102).performClick();
        LevelActivity level = follow(LevelActivity.class);
        playToEnd(level, GroupDatabase.getInstance(app).getGroup(0).getQuestion(1));
        // The level's result is handed back by hand, after which the second level shows completed
        // and the third opens.
        shadowOf(levels).receiveResult(level.getIntent(), shadowOf(level).getResultCode(),
                shadowOf(level).getResultIntent());
        assertLevel(levels, 102, R.drawable.level_button_completed, true);
        assertLevel(levels, 103, R.drawable.level_button_open, true);
    }

    @Test
    public void aMissingOrWrongGroupShowsTheErrorWhoseOkClosesTheIntro() throws Exception {
        IntroActivity intro = TestSupport.launchToIntro();
        ActivityInfo info = app.getPackageManager().getActivityInfo(
                new ComponentName(app, IntroActivity.class), 0);
        // singleTop lets the CLEAR_TOP intent reach the existing intro through onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);

        Intent exit = null;
        // One intent lacks the group id and the other asks for group 3; both end in the same
        // error.
        for (Intent bad : new Intent[] {new Intent(app, LevelsActivity.class),
                new Intent(app, LevelsActivity.class).putExtra("Group ID Message", 3)}) {
            LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class, bad).setup().get();
            MessageDialog dialog = (MessageDialog) levels.getFragmentManager()
                    .findFragmentByTag("LoadDatabasePopupMessage");
            assertTrue(hasText(dialog.getDialog().getWindow().getDecorView(),
                    app.getString(R.string.Loading_error)));
            dialog.getDialog().findViewById(R.id.message_dialog_ok_button).performClick();
            exit = shadowOf(levels).getNextStartedActivity();
            assertEquals(IntroActivity.class.getName(), exit.getComponent().getClassName());
            assertTrue((exit.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(exit.getBooleanExtra("EXIT", false));
            // Back leaves the error screen as well.
            levels.finishAfterTransition();
            assertTrue(levels.isFinishing());
        }
        // Delivering the EXIT intent to the intro makes it finish.
        intro.onNewIntent(exit);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void finishingAGroupShowsEveryLevelOfALargerNextGroup() throws Exception {
        // Seven levels are solved and four stars remain. A group with five questions is added to
        // the ones loadGroups provides.
        saveProgress(7, 4);
        TestSupport.loadGroups();
        Quiz larger = new Quiz(3, 3, "المجموعة ٤", false);
        for (int i = 0; i < 5; i++) {
            larger.addQuestion(new Question(9 + i, i, "المرحلة", false));
        }
        GroupDatabase.getInstance(app).addGroup(larger);
        LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class,
                new Intent(app, LevelsActivity.class).putExtra("Group ID Message", 2)).setup().get();

        // Finishing the third level of group 2 moves the screen on to the next group. All five of
        // its levels show, the first is open and button 106 stays hidden.
        levels.findViewById(103).performClick();
        LevelActivity level = follow(LevelActivity.class);
        playToEnd(level, GroupDatabase.getInstance(app).getGroup(2).getQuestion(2));
        shadowOf(levels).receiveResult(level.getIntent(), shadowOf(level).getResultCode(),
                shadowOf(level).getResultIntent());
        for (int id = 101; id <= 105; id++) {
            assertEquals(View.VISIBLE, levels.findViewById(id).getVisibility());
        }
        assertLevel(levels, 101, R.drawable.level_button_open, true);
        assertEquals(View.INVISIBLE, levels.findViewById(106).getVisibility());
    }

    @Test
    public void loginFromALevelOfALaterGroupReloadsThatLevel() throws Exception {
        // Three levels are solved and no stars remain, so the first Check in the level opens the
        // stars dialog.
        saveProgress(3, 0);
        IntroActivity intro = TestSupport.launchToIntro();
        intro.findViewById(R.id.start_button).performClick();
        // Button 101 on the groups screen, then 102 on the levels screen, lead to the level whose
        // clue is checked below.
        follow(GroupsActivity.class).findViewById(101).performClick();
        follow(LevelsActivity.class).findViewById(102).performClick();
        LevelActivity level = follow(LevelActivity.class);
        String clue = "شراب أبيض من البقرة";
        assertTrue(hasText(level.getWindow().getDecorView(), clue));

        level.findViewById(R.id.answer_part_1).performClick();
        level.findViewById(R.id.check_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddStarsDialog dialog =
                (AddStarsDialog) level.getFragmentManager().findFragmentByTag("AddStarsDialog");
        // Registers a device account with the Facebook test helper so the login button can
        // complete. The level then asks for a reload, which is awaited for up to 20 seconds.
        TestAccount.setDeviceAccount(new TestAccount("1001", "Player", "p@example.com", null,
                Arrays.asList("public_profile", "email", "user_friends")));
        dialog.getDialog().findViewById(R.id.add_stars_dialog_facebook_button).performClick();
        Intent reload = TestSupport.awaitStarted(level, 20000);
        assertTrue(reload.getBooleanExtra("RELOAD", false));
        assertEquals(6, AppCommon.maxRetries);

        // CLEAR_TOP closes the screens above the intro, which then takes the intent.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Given RELOAD, the intro walks forward again through groups and levels to the same level.
        intro.onNewIntent(reload);
        follow(GroupsActivity.class);
        follow(LevelsActivity.class);
        LevelActivity reopened = follow(LevelActivity.class);
        assertTrue(hasText(reopened.getWindow().getDecorView(), clue));

        // Logged in, the stars dialog offers only the video.
        reopened.findViewById(R.id.answer_part_1).performClick();
        reopened.findViewById(R.id.check_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AddStarsDialog) reopened.getFragmentManager().findFragmentByTag("AddStarsDialog");
        assertTrue(hasText(dialog.getDialog().getWindow().getDecorView(),
                app.getString(R.string.add_stars_dialog_content_with_login)));
        assertEquals(View.GONE, dialog.getDialog()
                .findViewById(R.id.add_stars_dialog_facebook_button).getVisibility());
    }

    private void saveProgress(int solvedLevel, int stars) {
        User user = AppCommon.getUser(app);
        user.setSolvedLevel(solvedLevel);
        user.setStars(stars);
        user.saveToLocal(app);
        GenerateTimeStore.setLastGenerate(app, System.currentTimeMillis());
    }

    /** Starts the next screen asked for, as the system would. */
    private <T extends Activity> T follow(Class<T> type) {
        // Started intents are read from the application shadow, so a start from any screen is
        // found. The controller is kept so the login test can tear the screens down.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static void assertLevel(Activity levels, int id, int background, boolean clickable) {
        // Compares the drawable resource behind the button's background and checks whether the
        // button takes clicks.
        View button = levels.findViewById(id);
        assertEquals(background, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(clickable, button.isClickable());
    }
}
