// Stand-in for Amazon Device Messaging, a push service that is not rebuilt. Registering makes a
// registration id for this app and device, keeps it, and hands it to the app's ADMMessageReceiver
// as the service would.
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.UUID;

public class ADM {
    public static final String ACTION_REGISTRATION = "com.amazon.device.messaging.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.amazon.device.messaging.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String PREFERENCES = "com.amazon.device.messaging";

    private final Context mContext;

    public ADM(Context context) {
        mContext = context.getApplicationContext();
    }

    public boolean isSupported() {
        return true;
    }

    public String getRegistrationId() {
        return mContext.getSharedPreferences(PREFERENCES, 0).getString(EXTRA_REGISTRATION_ID, null);
    }

    public void startRegister() {
        String device = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = UUID.nameUUIDFromBytes((mContext.getPackageName() + ":" + device).getBytes()).toString();
        mContext.getSharedPreferences(PREFERENCES, 0).edit().putString(EXTRA_REGISTRATION_ID, id).commit();
        send(new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, id));
    }

    private void send(Intent intent) {
        intent.addCategory(mContext.getPackageName()).setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
