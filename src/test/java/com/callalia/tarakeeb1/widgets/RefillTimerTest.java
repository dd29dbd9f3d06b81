/*
 * Checks RefillTimer, which gives the user one star per refill up to AppCommon.maxRetries. Each
 * refill saves the new count to UserPreferences and stamps the time in GenerateTimeStore. The next
 * five-minute wait is set only after that, and the refill that reaches the cap stops the timer.
 * The tests pass 200 to start, and the first refill lands within the 10000 ms that
 * TestSupport.runUntil is given.
 */
package com.callalia.tarakeeb1.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.callalia.tarakeeb1.AppCommon;
import com.callalia.tarakeeb1.TestSupport;
import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.util.GenerateTimeStore;
import com.callalia.tarakeeb1.util.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RefillTimerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RefillTimer timer = new RefillTimer();

    @Before
    public void setUp() {
        TestSupport.resetState();
    }

    @Test
    public void aRefillSavesOneStarAndWaitsFiveMinutesForTheNext() {
        User user = AppCommon.getUser(app);
        user.setStars(2);
        timer.start(200, app);
        assertTrue(timer.isRunning());
        // The last star counts as made 5 minutes before the first refill is due.
        long sinceLast = System.currentTimeMillis() - GenerateTimeStore.getLastGenerate(app);
        // Five minutes is 300000 ms. With the first refill due about 200 ms from now, the stamp
        // sits near now + 200 - 300000, so sinceLast starts near 299800, with 10 s of slack for a
        // slow run.
        assertTrue(sinceLast >= 299800 && sinceLast < 310000);

        // The next refill is set up only once this one has ended, saving included.
        TestSupport.runUntil(() -> timer.getRemainingMillis() > 240000, 10000);
        // Remaining above 240000 means a fresh five-minute wait has been set, so the first refill
        // is done. Stars went from 2 to 3, both in memory and in saved preferences.
        assertEquals(3, user.getStars());
        assertEquals(3, UserPreferences.loadPreferences(app).getStars());
        assertTrue(System.currentTimeMillis() - GenerateTimeStore.getLastGenerate(app) < 5000);
        assertTrue(timer.isRunning());

        // Once stopped, the remaining time reads 0 rather than the old countdown.
        timer.stop();
        assertFalse(timer.isRunning());
        assertEquals(0, timer.getRemainingMillis());
    }

    @Test
    public void theRefillThatReachesTheCapStopsTheTimer() {
        User user = AppCommon.getUser(app);
        // One below the cap, so the very first refill reaches it.
        user.setStars(AppCommon.maxRetries - 1);
        timer.start(200, app);
        TestSupport.runUntil(() -> !timer.isRunning(), 10000);
        assertEquals(AppCommon.maxRetries, user.getStars());
        assertEquals(AppCommon.maxRetries, UserPreferences.loadPreferences(app).getStars());

        // Starting again at the cap leaves the timer stopped, since there is nothing to refill.
        timer.start(200, app);
        assertFalse(timer.isRunning());
    }
}
