// Stand-in for the Chartboost SDK (an ad service, not rebuilt). It records what it is asked in
// asked() and answers from its input through the delegate, on the caller's thread: caching a
// location ends cached, or failed when the SDK was not started, when first-session interstitials
// are off or when the location is empty; showing a cached location displays the ad, which closes by
// itself after DISPLAY_MILLIS on the main looper, or at once on a back press. An ad closed while
// auto-caching is on is cached again. Each should* of the delegate is asked first.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Chartboost {
    public static final long DISPLAY_MILLIS = 3000;

    private static final List<String> sAsked = new ArrayList<>();
    private static final Set<String> sCached = new HashSet<>();
    private static String sAppId;
    private static ChartboostDelegate sDelegate;
    private static boolean sAutoCache = true;
    private static boolean sFirstSessionInterstitials = true;
    private static boolean sLoadingViewForMoreApps = true;
    private static String sShowing;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sAsked.add("startWithAppId " + appId + " " + appSignature);
        sAppId = appId;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static void onCreate(Activity activity) {
        sAsked.add("onCreate");
    }

    public static void onStart(Activity activity) {
        sAsked.add("onStart");
    }

    public static void onResume(Activity activity) {
        sAsked.add("onResume");
    }

    public static void onPause(Activity activity) {
        sAsked.add("onPause");
    }

    public static void onStop(Activity activity) {
        sAsked.add("onStop");
    }

    public static void onDestroy(Activity activity) {
        sAsked.add("onDestroy");
    }

    public static void setAutoCacheAds(boolean autoCache) {
        sAutoCache = autoCache;
    }

    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {
        sFirstSessionInterstitials = shouldRequest;
    }

    public static void setShouldDisplayLoadingViewForMoreApps(boolean shouldDisplay) {
        sLoadingViewForMoreApps = shouldDisplay;
    }

    public static void cacheInterstitial(String location) {
        sAsked.add("cacheInterstitial " + location);
        if (sDelegate != null && !sDelegate.shouldRequestInterstitial(location)) return;
        CBError.CBImpressionError error = null;
        if (sAppId == null) {
            error = CBError.CBImpressionError.SESSION_NOT_STARTED;
        } else if (!sFirstSessionInterstitials) {
            error = CBError.CBImpressionError.FIRST_SESSION_INTERSTITIALS_DISABLED;
        } else if (location == null || location.isEmpty()) {
            error = CBError.CBImpressionError.INVALID_LOCATION;
        }
        if (error != null) {
            if (sDelegate != null) sDelegate.didFailToLoadInterstitial(location, error);
            return;
        }
        sCached.add(location);
        if (sDelegate != null) sDelegate.didCacheInterstitial(location);
    }

    public static void showInterstitial(final String location) {
        sAsked.add("showInterstitial " + location);
        if (!sCached.contains(location)) {
            if (sDelegate != null) sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        if (sDelegate != null && !sDelegate.shouldDisplayInterstitial(location)) return;
        sCached.remove(location);
        sShowing = location;
        if (sDelegate != null) sDelegate.didDisplayInterstitial(location);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (location.equals(sShowing)) close();
            }
        }, DISPLAY_MILLIS);
    }

    /** Closes the ad on screen, if any; true when it did. */
    public static boolean onBackPressed() {
        sAsked.add("onBackPressed");
        if (sShowing == null) return false;
        close();
        return true;
    }

    private static void close() {
        String location = sShowing;
        sShowing = null;
        if (sDelegate != null) {
            sDelegate.didCloseInterstitial(location);
            sDelegate.didDismissInterstitial(location);
        }
        if (sAutoCache) cacheInterstitial(location);
    }

    /** What the SDK was asked so far, one line a call. */
    public static List<String> asked() {
        return sAsked;
    }

    public static ChartboostDelegate getDelegate() {
        return sDelegate;
    }

    public static boolean getShouldDisplayLoadingViewForMoreApps() {
        return sLoadingViewForMoreApps;
    }

    /** Forgets all, as a fresh process would. */
    public static void reset() {
        sAsked.clear();
        sCached.clear();
        sAppId = null;
        sDelegate = null;
        sAutoCache = true;
        sFirstSessionInterstitials = true;
        sLoadingViewForMoreApps = true;
        sShowing = null;
    }
}
