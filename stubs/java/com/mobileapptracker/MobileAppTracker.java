// Stand-in for the MobileAppTracker SDK, a tracking service that is not rebuilt: it sends nothing,
// and records the context, advertiser and key it is made with and each event it is asked to track.
package com.mobileapptracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobileAppTracker {
    private final Context mContext;
    private final String mAdvertiserId;
    private final String mConversionKey;
    private final List<String> mEvents = new ArrayList<>();

    public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
        mContext = context;
        mAdvertiserId = advertiserId;
        mConversionKey = conversionKey;
    }

    public void trackInstall() {
        track("install");
    }

    public void trackUpdate() {
        track("update");
    }

    public void trackAction(String action, double revenue, String currency) {
        track(action + " " + revenue + " " + currency);
    }

    private void track(String event) {
        mEvents.add(event);
        Log.i("MobileAppTracker", mAdvertiserId + ": " + event);
    }

    public Context getContext() {
        return mContext;
    }

    public String getAdvertiserId() {
        return mAdvertiserId;
    }

    public String getConversionKey() {
        return mConversionKey;
    }

    public List<String> getEvents() {
        return mEvents;
    }
}
