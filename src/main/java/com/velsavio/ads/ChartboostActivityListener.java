/*
 * Forwards activity lifecycle events to Chartboost for the activity from Velsavio.getActivity(),
 * and passes each start or resume on once until a stop or pause clears its flag.
 */
package com.velsavio.ads;

import com.chartboost.sdk.Chartboost;
import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;

class ChartboostActivityListener extends AbstractActivityListener {

  /**
   * These flags make the start and resume that ChartboostWrapper.init sends directly count for the
   * activity's own calls, so Chartboost does not get them twice.
   */
  private boolean ignoreNextStart = false;
  private boolean ignoreNextResume = false;

  @Override
  public void onDestroy() {
    Chartboost.onDestroy(Velsavio.getActivity());
  }

  @Override
  public void onPause() {
    ignoreNextResume = false;
    Chartboost.onPause(Velsavio.getActivity());
  }

  @Override
  public void onResume() {
    if (!ignoreNextResume) {
      ignoreNextResume = true;
      Chartboost.onResume(Velsavio.getActivity());
    }
  }

  @Override
  public void onStart() {
    if (!ignoreNextStart) {
      ignoreNextStart = true;
      Chartboost.onStart(Velsavio.getActivity());
    }
  }

  @Override
  public void onStop() {
    ignoreNextStart = false;
    Chartboost.onStop(Velsavio.getActivity());
  }

}
