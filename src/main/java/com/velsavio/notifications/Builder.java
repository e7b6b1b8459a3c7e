package com.velsavio.notifications;

import androidx.core.app.NotificationCompat;

/**
 * Styles a notification's builder for what the VelsavioNotification holds.
 */
public interface Builder {
    void build(NotificationCompat.Builder builder, VelsavioNotification notification) throws Exception;
}
