/*
 * Lets Chartboost consume the back key: if Chartboost handles the press on key-down, both that
 * key-down and its key-up are reported as handled.
 */
package com.velsavio.ads;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.chartboost.sdk.Chartboost;
import com.velsavio.framework.InputHandler;

class ChartboostInputHandler implements InputHandler {

  private boolean ignoreNextBackKey = false;

  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
    return false;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (Chartboost.onBackPressed()) {
        this.ignoreNextBackKey = true;
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // The flag pairs the swallowed key-down with exactly one key-up and is then cleared.
    if (keyCode == KeyEvent.KEYCODE_BACK && this.ignoreNextBackKey) {
      this.ignoreNextBackKey = false;
      return true;
    }
    return false;
  }

}
