package com.velsavio.soccerstars;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notifications do not survive a reboot. When the device has booted and a game request is still
 * pending in GAME_INFO, the request's notification is shown again; it opens intentClass, which
 * each flavour sets to its game activity.
 */
public class BootReceiver extends BroadcastReceiver {
    protected static Class<?> intentClass;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                || context.getSharedPreferences("GAME_INFO", 0).getInt("GameRequestNotification_status", 0) != 1) {
            return;
        }
        int icon = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, intentClass), 0);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(37820, notification);
    }
}
