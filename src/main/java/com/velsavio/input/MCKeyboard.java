package com.velsavio.input;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The engine's text input settings. init applies them to the activity's window: the soft keyboard
 * starts hidden, and a keyboard that is not fullscreen pans the game rather than resizing it.
 */
public class MCKeyboard {
    public static boolean mSHOW_KEYBOARD_INPUT = false;
    public static boolean mKEYBOARD_INPUT_SINGLE_LINE = false;
    public static boolean mKEYBOARD_FULLSCREEN = false;

    public static void init(Activity activity) {
        int adjust = mKEYBOARD_FULLSCREEN
                ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | adjust);
    }
}
