/*
 * Turns a notification that has grouped child notifications into an inbox-style summary, with one
 * line of content text per child and the child count as its number.
 */
package com.velsavio.soccerstarsbase;

import androidx.core.app.NotificationCompat;

import com.velsavio.notifications.VelsavioNotification;

public class Builder implements com.velsavio.notifications.Builder {
    @Override
    public void build(NotificationCompat.Builder builder, VelsavioNotification notification) throws Exception
    {
        if(notification.grouped.size() != 0)
        {
            // The notification becomes a group summary only when its summary text is non-empty.
            builder.setGroupSummary(notification.summaryText.isEmpty() == false)
                    .setNumber(notification.grouped.size());

            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

            for (VelsavioNotification inboxLine : notification.grouped)
                style.addLine(inboxLine.contentText);

            style.setBigContentTitle(notification.bigContentTitle)
                    .setSummaryText(notification.summaryText);

            builder.setStyle(style);
        }
    }
}
