package com.velsavio.framework;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Is offered the activity's key and motion events by priority; returning true consumes the event.
 */
public interface InputHandler {
    boolean onGenericMotionEvent(MotionEvent event);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);
}
