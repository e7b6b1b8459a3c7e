package com.velsavio.ads;

import android.app.Activity;

import com.mopub.common.MoPub;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;

/**
 * Hands the game activity's lifecycle to MoPub, whose rewarded videos follow it.
 */
public class MoPubWrapper {

    /**
     * Runs on the UI thread while the activity is running, so its creation, start and resume are
     * told at once and every later step through a listener.
     */
    static public void init() {
        Activity activity = Velsavio.getActivity();
        MoPub.onCreate(activity);
        MoPub.onStart(activity);
        MoPub.onResume(activity);
        Velsavio.addListener(new AbstractActivityListener() {
            @Override
            public void onStart() {
                MoPub.onStart(Velsavio.getActivity());
            }

            @Override
            public void onResume() {
                MoPub.onResume(Velsavio.getActivity());
            }

            @Override
            public void onPause() {
                MoPub.onPause(Velsavio.getActivity());
            }

            @Override
            public void onStop() {
                MoPub.onStop(Velsavio.getActivity());
            }

            @Override
            public void onDestroy() {
                MoPub.onDestroy(Velsavio.getActivity());
            }
        });
    }
}
