/*
 * Shows a reminder notification and schedules the next one a day later. Each handled intent shows
 * one of four fixed messages under a fixed title, with a tap action that reopens IntroActivity.
 */
package com.callalia.tarakeeb1.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.callalia.tarakeeb1.IntroActivity;
import com.callalia.tarakeeb1.TarakeebApplication;
import com.callalia.tarakeeb1.util.CloseTimeStore;

import java.util.Random;

public class NotificationAlarmService extends IntentService {
    private static final String[] messages = new String[]{
            "مضى وقت طويل منذ ان لعبة تراكيب لقد اشتقنا لك ... في لعبة تراكيب",
            "مرن عقلك وقوي معلوماتك الثقافيه ... من خلال المزيد من المراحل الجديده في لعبة تراكيب",
            "لم تلعب منذ مدة ... انتبه فأصدقاءك قد يكسبون التحدي ويسسبقونك بمراحل .. العب الان تراكيب",
            "مزيد من المراحل المميزة بانتظارك وكثير من اصدقاءك يعتقدون انك لا تستطيع تجاوزها .. ارهم مهاراتك الان في لعبة تراكيب"
    };
    private final String logTag = "NotificationService";

    public NotificationAlarmService() {
        super("NotificationAlarmReceiver");
        Log.d(logTag, "NotificationAlarmService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Log.d(logTag, "onHandleIntent");

        // nextInt(4) yields 0 to 3, so every array entry can be chosen.
        int messageIndex = new Random().nextInt(messages.length);

        // The incoming intent carries nothing used here and is replaced by the tap intent.
        intent = new Intent(this, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        TarakeebApplication.showNotification(this, "لعبة تراكيب", "لعبة تراكيب", messages[messageIndex], null, pendingIntent);

        // 86400000 ms = 24 × 60 × 60 × 1000, one day after now; the same time is also saved
        // through CloseTimeStore.
        long nextTime = System.currentTimeMillis() + 86400000;
        TarakeebApplication.scheduleAlarm(this, nextTime);    // set the next schedule alarm time
        CloseTimeStore.setLastCloseMillis(this, nextTime);
    }
}
