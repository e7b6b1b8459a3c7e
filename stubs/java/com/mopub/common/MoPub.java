// Stand-in for the MoPub SDK 4.x's activity lifecycle hooks (an ad service, not rebuilt): records
// each step it is told of in asked().
package com.mopub.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class MoPub {
    private static final List<String> sAsked = new ArrayList<>();

    private MoPub() {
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

    public static List<String> asked() {
        return sAsked;
    }
}
