package com.callalia.tarakeeb1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;
import com.callalia.tarakeeb1.dialogs.MessageDialog;
import com.callalia.tarakeeb1.services.NotificationAlarmService;

/**
 * This class manages application basic shared operations across the other app components
 */
public class TarakeebApplication extends Application {

    /**
     * Set in onCreate(), so getContext() returns null until the application has been created.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        Log.d("TarakeebApplication", "onCreate");
        super.onCreate();
        // Firebase requires persistence to be enabled before any other use of the database
        // instance, so this must stay ahead of any database access.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        appContext = getApplicationContext();
    }

    public enum LoginState {
        LOGGED_IN,
        LOGGED_OUT,
        ERROR;
    }


    /**
     * @param context         app context
     * @param ticker          ticker text of the notification
     * @param title           title of notification
     * @param content         text of the notification, also shown in the expanded notification
     * @param background      optional bitmap of the notification
     * @param notificationPen the pending intent of the notification
     */
    @SuppressLint("NewApi")
    public static void showNotification(Context context, String ticker, String title, String content, Bitmap background, PendingIntent notificationPen) {
        // Builds an auto-cancelling notification with a short and an expanded text. The
        // large icon is added only when background is non-null.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)          // Instantiates a builder for it.
                .setAutoCancel(true)
                .setTicker(ticker)
                .setSmallIcon(R.mipmap.launcher_icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setContentText(content)
                .setContentIntent(notificationPen);

        if (background != null)
            builder.setLargeIcon(background);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Every call uses the same id, so a new notification replaces the one already showing
            // instead of adding another.
            notificationManager.notify(1984, builder.build());
        } else {
            notificationManager.notify(1984, builder.getNotification());
        }
    }


    /**
     * Display a long toast message on screen
     *
     * @param msg The message for displaying
     */
    static void showToast(String msg) {
        // Uses the application context, so this works without an activity but fails if called
        // before onCreate().
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a message dialog on the given activity.
     *
     * @param act         Activity whose fragment manager shows the dialog
     * @param title       The dialog title
     * @param msg         The dialog message
     * @param buttonText  The dialog button text
     * @param iconId      The dialog icon resource id
     * @param messageType The message type
     * @return the shown dialog
     */
    static MessageDialog showLoadDialog(Activity act, String title, String msg, String buttonText, int iconId, MessageDialog.MessageType messageType) {
        MessageDialog dialog = new MessageDialog();
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setButtonText(buttonText);
        dialog.setType(messageType);
        dialog.setIconResId(iconId);
        // The fragment tag is fixed, whatever the title.
        dialog.show(act.getFragmentManager(), "LoadDatabasePopupMessage");
        return dialog;
    }

    /**
     * inTime is wall-clock milliseconds, since the alarm uses RTC. RTC alarms do not wake a
     * sleeping device.
     */
    public static void scheduleAlarm(Context ctx, long inTime) {
        // Construct an intent that will start the NotificationAlarmService
        Intent intent = new Intent(ctx, NotificationAlarmService.class);

        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getService(ctx, 0,
                intent, 0);

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The same intent and request code 0 give the same PendingIntent each time, so a new call
        // replaces any alarm still pending.
        am.set(AlarmManager.RTC, inTime, pIntent);

    }

    public static Context getContext() {
        return appContext;
    }
}
