package com.velsavio.inapppurchases;

import android.app.Activity;

import com.velsavio.inapppurchases.providers.AmazonProvider;
import com.velsavio.mcinapppurchases.MCInAppPurchasesNativeBridge;

/**
 * Registers this flavour's store, the Amazon Appstore, with InAppPurchases; its results reach
 * the engine through MCInAppPurchasesNativeBridge.
 */
public class MCInAppPurchases {
    public static void init(Activity activity) {
        InAppPurchases.registerProvider(new AmazonProvider(activity, new MCInAppPurchasesNativeBridge()));
    }
}
