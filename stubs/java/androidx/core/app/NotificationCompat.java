// Stand-in for androidx.core.app.NotificationCompat: a small replacement that builds through the
// platform's android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder mBuilder;

        public Builder(Context context, String channelId) {
            // Uses the platform constructor taking a channel id, which exists only from API 26;
            // androidx's builder accepts a channel id on every API level.
            mBuilder = new Notification.Builder(context, channelId);
        }

        public Builder setGroupSummary(boolean isGroupSummary) {
            mBuilder.setGroupSummary(isGroupSummary);
            return this;
        }

        public Builder setNumber(int number) {
            mBuilder.setNumber(number);
            return this;
        }

        public Builder setStyle(InboxStyle style) {
            mBuilder.setStyle(style.mStyle);
            return this;
        }

        public Notification build() {
            return mBuilder.build();
        }
    }

    public static class InboxStyle {
        private final Notification.InboxStyle mStyle = new Notification.InboxStyle();

        public InboxStyle addLine(CharSequence line) {
            mStyle.addLine(line);
            return this;
        }

        public InboxStyle setBigContentTitle(CharSequence title) {
            mStyle.setBigContentTitle(title);
            return this;
        }

        public InboxStyle setSummaryText(CharSequence summaryText) {
            mStyle.setSummaryText(summaryText);
            return this;
        }
    }
}
