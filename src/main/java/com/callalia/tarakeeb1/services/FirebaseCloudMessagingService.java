/*
 * Turns an incoming push message's data payload into a system notification, sometimes crediting
 * the player first. onMessageReceived checks four mandatory text keys, downloads an optional icon
 * through downloadIcon, and parses optional version bounds and a gift amount. It drops the message
 * unless the installed version code lies within the bounds. The type key then picks the tap
 * action: reopen IntroActivity, open a market details URI for this package, or credit allowed
 * helps and reopen IntroActivity. The downloaded bitmap is recycled on each exit path reached
 * after the download.
 */
package com.callalia.tarakeeb1.services;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.callalia.tarakeeb1.AppCommon;
import com.callalia.tarakeeb1.IntroActivity;
import com.callalia.tarakeeb1.TarakeebApplication;
import com.callalia.tarakeeb1.User.User;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FirebaseCloudMessagingService extends FirebaseMessagingService {
    private static final String logTag = "FirebaseCloudMessagingService";

    public FirebaseCloudMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(logTag, "onMessageReceived");

        Log.d(logTag, "From: " + remoteMessage.getFrom());

        // A message whose data map is empty gets only the two log lines above and produces no
        // notification.
        if (remoteMessage.getData().size() > 0) {
            Log.d(logTag, "Message data payload: " + remoteMessage.getData());

            Map<String, String> data = remoteMessage.getData();

            String messageType;
            String messageTicker;
            String messageTitle;
            String messageContent;
            Bitmap icon = null;
            int minimumVersion;
            int maximumVersion;
            int giftAmount;

            try {
                messageType = data.get("type");
                messageTicker = data.get("ticker");
                messageTitle = data.get("title");
                messageContent = data.get("content");
                // All four text keys must be present, while icon, version bounds and gift amount
                // are optional; this return needs no recycle because icon is still null.
                if (messageType == null || messageTicker == null || messageTitle == null || messageContent == null) {
                    Log.d(logTag, "Message Syntax Error (missing mandatory key)");
                    return;
                }

                // The icon is fetched before the numeric fields are parsed, so a later parse
                // failure has to recycle it, as the catch below does.
                icon = downloadIcon(data.get("icon"));

                String minimumVersionString = data.get("minimum_version");
                // Each bound has a default when its key is absent: minimum 0, maximum 99999999. A
                // value "7" parses to 7, while "v7" throws NumberFormatException and the message
                // is dropped.
                minimumVersion = minimumVersionString != null ? Integer.parseInt(minimumVersionString) : 0;

                String maximumVersionString = data.get("maximum_version");
                maximumVersion = maximumVersionString != null ? Integer.parseInt(maximumVersionString) : 99999999;

                String giftAmountString = data.get("gift_amount");
                // The gift amount defaults to 0, which the gift branch treats as nothing to give.
                giftAmount = giftAmountString != null ? Integer.parseInt(giftAmountString) : 0;
            } catch (ClassCastException | NumberFormatException e) {
                if (icon != null) {
                    icon.recycle();
                }
                Log.d(logTag, "Message Syntax Error (incorrect value type) \"" + e.toString() + "\"");
                return;
            }

            int versionCode = 0;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                Log.d(logTag, "current version = " + versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                if (icon != null) {
                    icon.recycle();
                }
                Log.e(logTag, "Internal error (package not found)");
                return;
            }
            // Both bounds are inclusive: with minimum 5 and maximum 9, installed version 10 gives
            // 10 > 9 and the message is dropped, while version 9 passes.
            if (versionCode > maximumVersion || versionCode < minimumVersion) {
                if (icon != null) {
                    icon.recycle();
                }
                Log.d(logTag, "message isn't targeted this version");
                return;
            }

            Intent intent;
            PendingIntent pendingIntent;

            // All three shown types use request code 0, so for the same target intent Android
            // reuses one PendingIntent, and FLAG_UPDATE_CURRENT refreshes it.
            switch (messageType) {
                case "general_notification":
                    intent = new Intent(this, IntroActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                    // IntroActivity in its task rather than stacking another copy on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    TarakeebApplication.showNotification(this, messageTicker, messageTitle, messageContent, icon, pendingIntent);
                    break;
                case "update_notification":
                    // The URI names this app's own package, so the tap opens its market details
                    // page.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    TarakeebApplication.showNotification(this, messageTicker, messageTitle, messageContent, icon, pendingIntent);
                    break;
                case "gift_notification":
                    if (giftAmount == 0) {
                        Log.d(logTag, "Gift amount 0 hence ignore the message");
                    } else {
                        // With AppCommon initialised, the in-memory user gets the gift so the
                        // running app sees it. Otherwise the stored user is loaded, changed and
                        // saved.
                        if (AppCommon.facebookHelper != null) {
                            AppCommon.getUser(getApplicationContext()).addAllowedHelps(giftAmount);
                            AppCommon.getUser(getApplicationContext()).saveToLocal(this);
                            // The user is saved to the server only when logged in.
                            if (AppCommon.loginState == TarakeebApplication.LoginState.LOGGED_IN) {
                                AppCommon.getUser(getApplicationContext()).saveToRemote(FirebaseDatabase.getInstance().getReference());
                            }
                        } else {
                            User user = new User();
                            user.loadFromLocal(this);
                            user.addAllowedHelps(giftAmount);
                            user.saveToLocal(this);
                        }

                        intent = new Intent(this, IntroActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        TarakeebApplication.showNotification(this, messageTicker, messageTitle, messageContent, icon, pendingIntent);

                    }
                    break;
                default:
                    Log.d(logTag, "Unknown message type \"" + messageType + "\"");
                    break;
            }

            if (icon != null) {
                icon.recycle();
            }
        }
    }

    /**
     * Returns the decoded bitmap, or null for a null or empty URL, for any failure to connect or
     * read, or for data BitmapFactory cannot decode. The download runs synchronously, so message
     * handling waits for it.
     */
    private Bitmap downloadIcon(String url) {
        if (url == null) {
            return null;
        }

        if (url.equals("")) {
            return null;
        }

        HttpURLConnection connection = null;
        try {
            URL iconUrl = new URL(url);
            connection = (HttpURLConnection) iconUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream reads the stream before returning, so the finally block can disconnect
            // right after.
            return BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect releases the connection along with its input stream
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
