/*
 * Exposes static Chartboost calls to the rest of the program and runs SDK work on the Android UI
 * thread through Velsavio.queueEvent. init starts the SDK once, installs the shared delegate
 * proxy, turns off auto-caching and hooks up the lifecycle listener. For a VelsavioAndroidActivity
 * it also adds the back-key handler. Delegates passed to setDelegate are added to that proxy, not
 * swapped in.
 */
package com.velsavio.ads;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.framework.ThreadingContext;

public class ChartboostWrapper {

  /**
   * This is set on the caller's thread before the UI work is queued, so a second init returns even
   * if the first has not run yet.
   */
  private static boolean initialized = false;

  /**
   * Created at class load, so delegates registered before init are already in place when the proxy
   * is handed to the SDK.
   */
  private static ChartboostDelegateProxy delegateProxy = new ChartboostDelegateProxy();

  public static void cacheInterstitial(final String location) {
    // Queued on the UI thread, so the call returns before caching starts.
    Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
      @Override
      public void run() {
        Chartboost.cacheInterstitial(location);
      }
    });
  }

  public static void init(final String appId, final String appSignature) {
    if (!initialized) {
      initialized = true;
      Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
        @Override
        public void run() {
          Activity activity = Velsavio.getActivity();
          Chartboost.startWithAppId(activity, appId, appSignature);
          Chartboost.setDelegate(delegateProxy);
          Chartboost.onCreate(activity);

          ChartboostWrapper.setAutoCacheAds(false);
          ChartboostWrapper.setShouldRequestInterstitialsInFirstSession(true);

          ChartboostActivityListener listener = new ChartboostActivityListener();
          Velsavio.addListener(listener);
          // Sends start and resume now instead of waiting for the next lifecycle event. The
          // listener's flags keep a later real onStart or onResume from reaching Chartboost twice
          // before a stop or pause.
          listener.onStart();
          listener.onResume();
          // Only a VelsavioAndroidActivity gets the back-key handler.
          if (activity instanceof VelsavioAndroidActivity) {
            ChartboostInputHandler inputHandler = new ChartboostInputHandler();
            ((VelsavioAndroidActivity) activity).addInputHandler(inputHandler, 100);
          }
        }
      });
    }
  }

  public static void onCreate(Activity activity) {
  }

  public static void onDestroy(Activity activity) {
  }

  public static void onPause(Activity activity) {
  }

  public static void onResume(Activity activity) {
  }

  public static void onStart(Activity activity) {
  }

  public static void onStop(Activity activity) {
  }

  public static void setAutoCacheAds(final boolean autoCache) {
    // Runs on the caller's thread, unlike cacheInterstitial and showInterstitial.
    Chartboost.setAutoCacheAds(autoCache);
  }

  public static void setDelegate(final ChartboostDelegate delegate) {
    delegateProxy.addDelegate(delegate);
  }

  public static void setShouldDisplayLoadingViewForMoreApps(final boolean shouldDisplayLoadingViewForMoreApps) {
    Chartboost.setShouldDisplayLoadingViewForMoreApps(shouldDisplayLoadingViewForMoreApps);
  }

  public static void setShouldRequestInterstitialsInFirstSession(final boolean shouldRequestInterstitialsInFirstSession) {
    Chartboost.setShouldRequestInterstitialsInFirstSession(shouldRequestInterstitialsInFirstSession);
  }

  public static void showInterstitial(final String location) {
    Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
      @Override
      public void run() {
        Chartboost.showInterstitial(location);
      }
    });
  }

  public static void startWithAppId(final Activity activity, final String appId, final String appSignature) {
    init(appId, appSignature);
  }
}
