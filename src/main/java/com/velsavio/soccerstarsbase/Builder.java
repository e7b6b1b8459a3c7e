package com.velsavio.soccerstarsbase;

import androidx.core.app.NotificationCompat;

import com.velsavio.notifications.VelsavioNotification;

public class Builder implements com.velsavio.notifications.Builder {
    @Override
    public void build(NotificationCompat.Builder builder, VelsavioNotification mclNotification) throws Exception
    {
        // Only notifications that carry grouped children get inbox styling. An empty group leaves
        // the builder untouched.
        if(mclNotification.grouped.size() != 0)
        {
            // It is marked as a group summary only when summary text is present. The badge number
            // is the count of grouped entries.
            builder.setGroupSummary(mclNotification.summaryText.isEmpty() == false)
                    .setNumber(mclNotification.grouped.size());

            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();

            for (VelsavioNotification inboxLine : mclNotification.grouped)
                style.addLine(inboxLine.contentText);

            style.setBigContentTitle(mclNotification.bigContentTitle)
                    .setSummaryText(mclNotification.summaryText);

            builder.setStyle(style);
        }
    }
}
