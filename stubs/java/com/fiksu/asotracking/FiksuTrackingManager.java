// Stand-in for the Fiksu tracking SDK, a tracking service that is not rebuilt: it sends nothing,
// and records the application, client id and tracking switch it is given and each event it is
// asked to upload, with the context it came with.
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FiksuTrackingManager {
    private static Application sApplication;
    private static String sClientId;
    private static boolean sTrackingEnabled = true;
    private static Context sContext;
    private static final List<String> sEvents = new ArrayList<>();

    public static void initialize(Application application) {
        sApplication = application;
    }

    public static void setClientId(Context context, String clientId) {
        sContext = context;
        sClientId = clientId;
    }

    public static String getClientId() {
        return sClientId;
    }

    public static void setAppTrackingEnabled(Context context, boolean enabled) {
        sContext = context;
        sTrackingEnabled = enabled;
    }

    public static boolean isAppTrackingEnabled() {
        return sTrackingEnabled;
    }

    public static void uploadRegistrationEvent(Context context, String accountId) {
        upload(context, "registration " + accountId);
    }

    public static void uploadPurchaseEvent(Context context, String accountId, double price, String currency) {
        upload(context, "purchase " + accountId + " " + price + " " + currency);
    }

    public static void uploadCustomEvent(Context context) {
        upload(context, "custom");
    }

    private static void upload(Context context, String event) {
        sContext = context;
        sEvents.add(event);
        Log.i("FiksuTrackingManager", event);
    }

    public static Application getApplication() {
        return sApplication;
    }

    /** The context of the last call that took one. */
    public static Context getContext() {
        return sContext;
    }

    public static List<String> getEvents() {
        return sEvents;
    }
}
