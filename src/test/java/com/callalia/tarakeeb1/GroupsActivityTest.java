/*
 * Checks the group list and the levels screen behind it, starting from a player whose solvedLevel
 * of 1 means the first two of group 0's three levels are done. Levels count from 0 with three per
 * group, so group 0 shows "2/3" and only reached groups open. Finishing a group's last level
 * travels back as activity results. The result goes from LevelActivity to LevelsActivity, which
 * moves to the next group, then from LevelsActivity to GroupsActivity, which refreshes its
 * buttons.
 */
package com.callalia.tarakeeb1;

import static com.callalia.tarakeeb1.TestSupport.follow;
import static com.callalia.tarakeeb1.TestSupport.hasText;
import static com.callalia.tarakeeb1.TestSupport.playToEnd;
import static com.callalia.tarakeeb1.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.database.GroupDatabase;
import com.callalia.tarakeeb1.util.GenerateTimeStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GroupsActivity groups;

    /** A player who solved the first two levels opens the groups from the intro. */
    @Before
    public void setUp() throws Exception {
        TestSupport.resetState();
        User user = AppCommon.getUser(app);
        user.setSolvedLevel(1);
        user.setStars(4);
        user.saveToLocal(app);
        // Stamping the last life generation as now keeps the start-up refill from changing the
        // four stars.
        GenerateTimeStore.setLastGenerate(app, System.currentTimeMillis());
        TestSupport.launchToIntro().findViewById(R.id.start_button).performClick();
        groups = follow(GroupsActivity.class);
    }

    @Test
    public void groupsShowTheirProgressAndOnlyReachedOnesOpen() {
        assertGroup(100, "الحيوانات", "2/3", true);
        assertGroup(101, "الطعام", "0/3", false);
        assertGroup(102, "البيت والمدرسة", "0/3", false);
        // A locked group starts no activity when tapped.
        tap(groups.findViewById(101));
        assertNull(shadowOf(app).getNextStartedActivity());

        tap(groups.findViewById(100));
        LevelsActivity levels = follow(LevelsActivity.class);
        assertEquals("الحيوانات",
                ((TextView) levels.findViewById(R.id.levels_title_text_view)).getText().toString());
    }

    @Test
    public void finishingAGroupMovesTheLevelsOnAndOpensTheNextGroup() {
        groups.findViewById(100).performClick();
        LevelsActivity levels = follow(LevelsActivity.class);
        // Button 103 opens group 0's question 2, its third level; playing it to the end finishes
        // the group.
        levels.findViewById(103).performClick();
        LevelActivity level = follow(LevelActivity.class);
        playToEnd(level, GroupDatabase.getInstance(app).getGroup(0).getQuestion(2));
        // Robolectric does not deliver results on its own, so the level's result is handed to the
        // levels screen by hand.
        shadowOf(levels).receiveResult(level.getIntent(), shadowOf(level).getResultCode(),
                shadowOf(level).getResultIntent());
        assertEquals("الطعام",
                ((TextView) levels.findViewById(R.id.levels_title_text_view)).getText().toString());
        // In the next group only the first level is open.
        assertTrue(levels.findViewById(101).isClickable());
        assertFalse(levels.findViewById(102).isClickable());

        levels.finish();
        shadowOf(groups).receiveResult(levels.getIntent(), shadowOf(levels).getResultCode(),
                shadowOf(levels).getResultIntent());
        assertGroup(100, "الحيوانات", "3/3", true);
        assertGroup(101, "الطعام", "0/3", true);
        assertGroup(102, "البيت والمدرسة", "0/3", false);
    }

    /**
     * Each group button's first child is a group whose child 0 is the lock view; its background
     * resource shows whether the group is open.
     */
    private void assertGroup(int id, String name, String progress, boolean open) {
        ViewGroup button = groups.findViewById(id);
        assertTrue(hasText(button, name) && hasText(button, progress));
        assertEquals(open, button.isClickable());
        View lock = ((ViewGroup) button.getChildAt(0)).getChildAt(0);
        assertEquals(open ? R.drawable.lock_open : R.drawable.lock_closed,
                shadowOf(lock.getBackground()).getCreatedFromResId());
    }
}
