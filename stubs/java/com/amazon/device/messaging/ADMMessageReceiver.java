// Stand-in for Amazon Device Messaging's receiver: it hands each ADM intent to the app's handler
// service, as the service's own receiver does.
package com.amazon.device.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ADMMessageReceiver extends BroadcastReceiver {
    private final Class<?> mHandler;

    public ADMMessageReceiver(Class<?> handler) {
        mHandler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent).setClass(context, mHandler));
    }
}
