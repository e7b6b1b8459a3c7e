// Stand-in for the MoPub SDK 4.x's interstitial (an ad service, not rebuilt). It records what it is
// asked in asked() and answers its listener from its input, on the caller's thread: an ad unit set
// up with setUpAdUnit loads, served by that network's custom event (held privately in a custom
// event adapter, as the SDK does); any other fails with NO_FILL. Showing a loaded ad displays it,
// and it is dismissed by itself after DISPLAY_MILLIS on the main looper.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public static final long DISPLAY_MILLIS = 3000;

    private static final List<String> sAsked = new ArrayList<>();
    private static final Map<String, CustomEventInterstitial> sAdUnits = new HashMap<>();

    private final String mAdUnitId;
    private InterstitialAdListener mListener;
    private CustomEventInterstitialAdapter mCustomEventInterstitialAdapter;
    private String mKeywords;
    private boolean mReady;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public void load() {
        sAsked.add("load " + mAdUnitId + " " + mKeywords);
        CustomEventInterstitial customEvent = sAdUnits.get(mAdUnitId);
        if (customEvent == null) {
            if (mListener != null) mListener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            return;
        }
        mCustomEventInterstitialAdapter = new CustomEventInterstitialAdapter(customEvent);
        mReady = true;
        if (mListener != null) mListener.onInterstitialLoaded(this);
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        sAsked.add("show " + mAdUnitId);
        if (!mReady) return;
        mReady = false;
        if (mListener != null) mListener.onInterstitialShown(this);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        }, DISPLAY_MILLIS);
    }

    public void destroy() {
        sAsked.add("destroy " + mAdUnitId);
        mReady = false;
        mCustomEventInterstitialAdapter = null;
    }

    /** Sets up an ad unit on the ad server, served by that network's custom event. */
    public static void setUpAdUnit(String adUnitId, CustomEventInterstitial customEvent) {
        sAdUnits.put(adUnitId, customEvent);
    }

    /** What the interstitials were asked so far, one line a call. */
    public static List<String> asked() {
        return sAsked;
    }
}
