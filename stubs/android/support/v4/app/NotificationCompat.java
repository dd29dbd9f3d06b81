// Stand-in for the support library's NotificationCompat, not the real library. Each member hands
// on to the Android framework's Notification.Builder (no channel is set: the deprecated
// Builder(Context) is used).
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public final class NotificationCompat {
    private NotificationCompat() {
    }

    public static class Builder {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Auto-cancel: the notification goes away when the user taps it. */
        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Ticker text. */
        public Builder setTicker(CharSequence tickerText) {
            builder.setTicker(tickerText);
            return this;
        }

        /** Small icon. */
        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Content title. */
        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Style of the expanded notification. */
        public Builder setStyle(BigTextStyle style) {
            builder.setStyle(style.style);
            return this;
        }

        /** Content text. */
        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Intent sent when the notification is tapped. */
        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Large icon. */
        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /**
         * Lock-screen visibility (Notification.VISIBILITY_*), a Lollipop addition, which is why
         * the caller only sets it from Lollipop on; 0 is VISIBILITY_PRIVATE.
         */
        public Builder setVisibility(int visibility) {
            builder.setVisibility(visibility);
            return this;
        }

        /** Builds the notification. */
        public Notification build() {
            return builder.build();
        }

        /** Builds the notification (the name used before Jelly Bean). */
        public Notification getNotification() {
            return builder.build();
        }
    }

    /** Big-text style: the long text shown when the notification is expanded. */
    public static class BigTextStyle {
        private final Notification.BigTextStyle style = new Notification.BigTextStyle();

        /** The big text. */
        public BigTextStyle bigText(CharSequence bigText) {
            style.bigText(bigText);
            return this;
        }
    }
}
