package com.callalia.tarakeeb1.widgets;

import android.content.Context;

import com.callalia.tarakeeb1.AppCommon;
import com.callalia.tarakeeb1.User.User;
import com.callalia.tarakeeb1.util.GenerateTimeStore;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A timer that is counted independently of any activity.
 */
public class RefillTimer {
  private boolean running = false;
  private ScheduledExecutorService executor;
  private ScheduledFuture<?> task;

  public RefillTimer() {
    executor = Executors.newScheduledThreadPool(1);
  }

  /**
   * Starts the timer if it's not already running and "user" hasn't reached
   * the max amount of stars.
   *
   * @param initialDelay The delay in starting this timer.
   * @param context      The app's context.
   */
  public synchronized void start(long initialDelay, Context context) {
    User user = AppCommon.getUser(context);
    // No new task starts while one is running or while stars are already at the maximum.
    if (user.getStars() >= AppCommon.maxRetries || running) {
      return;
    }

    // after every 5 minutes generate star
    running = true;
    // The executor has a single thread, so refills never overlap.
    task = executor.scheduleAtFixedRate(new RefillTask(context),
            initialDelay, 5 * 60 * 1000, TimeUnit.MILLISECONDS);

    // update last generation time
    GenerateTimeStore.setLastGenerate(
            context, System.currentTimeMillis() - ((5 * 60 * 1000) - initialDelay));
  }

  /**
   * Stops the timer, does nothing if it's not running.
   */
  public synchronized void stop() {
    if (!running) {
      return;
    }

    running = false;
    // An interrupt may cut short a refill that is in progress.
    task.cancel(true);
  }


  /**
   * @return True if this timer is already running. Otherwise false.
   */
  public boolean isRunning() {
    return running;
  }


  /**
   * @return Milliseconds until the next refill, or 0 if not running.
   */
  public long getRemainingMillis() {
    if (running)
      return task.getDelay(TimeUnit.MILLISECONDS);
    return 0;
  }


  private class RefillTask implements Runnable {
    Context context;

    RefillTask(Context context) {
      this.context = context;
    }

    @Override
    public void run() {
      // after 5 minutes refill a star
      User user = AppCommon.getUser(context);
      GenerateTimeStore.setLastGenerate(context, System.currentTimeMillis());
      user.addStars(1);
      user.saveToLocal(context);

      // if max is reached, finish this task; the lock keeps start() from scheduling in between
      synchronized (RefillTimer.this) {
        if (user.getStars() >= AppCommon.maxRetries) {
          running = false;
          // false avoids interrupting the refill that is running this very line.
          task.cancel(false);
        }
      }
    }
  }
}
