package com.velsavio.notifications;

import android.content.Intent;
import android.util.Log;

import com.amazon.device.messaging.ADM;
import com.velsavio.framework.Velsavio;
import com.velsavio.soccerstarsamazon.ADMIntentService;

/**
 * Push notifications through Amazon Device Messaging. A new registration id reaches
 * ADMIntentService.onRegistered; one the device already holds is handed to it here.
 */
public class MCNotification {
    private static final String TAG = "MCNotification";
    private static Intent sLaunchIntent;

    /** Keeps the intent the game was launched with, which is a notification's when one opened it. */
    public static void init(Intent launchIntent) {
        sLaunchIntent = launchIntent;
    }

    public static void registerADM() {
        ADM adm = new ADM(Velsavio.getActivity());
        if (!adm.isSupported()) {
            Log.i(TAG, "ADM is not supported on this device");
        } else if (adm.getRegistrationId() == null) {
            adm.startRegister();
        } else {
            ADMIntentService.setRegistrationID(adm.getRegistrationId());
        }
    }
}
