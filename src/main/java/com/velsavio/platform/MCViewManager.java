package com.velsavio.platform;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the game activity's main layout, the screen size that views are placed by, and the
 * listeners that fill the layout with the default view while the game loads.
 */
public class MCViewManager {
    public interface MCViewManagerEventsListener {
        void onShowDefaultView(RelativeLayout layout);
    }

    public static int displayWidth;
    public static int displayHeight;

    private static RelativeLayout sMainLayout;
    private static final List<MCViewManagerEventsListener> sListeners = new ArrayList<>();

    public static void init(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        displayWidth = metrics.widthPixels;
        displayHeight = metrics.heightPixels;
        sListeners.clear();
        sMainLayout = new RelativeLayout(activity);
        activity.setContentView(sMainLayout);
    }

    public static RelativeLayout getMainLayout() {
        return sMainLayout;
    }

    public static void addListener(MCViewManagerEventsListener listener) {
        sListeners.add(listener);
    }

    public static void showDefaultView() {
        for (MCViewManagerEventsListener listener : sListeners) {
            listener.onShowDefaultView(sMainLayout);
        }
    }
}
