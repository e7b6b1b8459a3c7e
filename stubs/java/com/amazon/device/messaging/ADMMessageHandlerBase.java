// Stand-in for Amazon Device Messaging's handler base: an IntentService that turns each ADM
// intent into the matching callback.
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {
    protected ADMMessageHandlerBase(String className) {
        super(className);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (ADM.ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(intent);
        } else if (intent.hasExtra(ADM.EXTRA_REGISTRATION_ID)) {
            onRegistered(intent.getStringExtra(ADM.EXTRA_REGISTRATION_ID));
        } else if (intent.hasExtra(ADM.EXTRA_UNREGISTERED)) {
            onUnregistered(intent.getStringExtra(ADM.EXTRA_UNREGISTERED));
        } else {
            onRegistrationError(intent.getStringExtra("error"));
        }
    }

    protected abstract void onMessage(Intent intent);

    protected abstract void onRegistrationError(String errorId);

    protected abstract void onRegistered(String registrationId);

    protected abstract void onUnregistered(String registrationId);
}
