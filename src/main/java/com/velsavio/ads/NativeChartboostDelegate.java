/*
 * Declares static native entry points that carry Chartboost events for interstitials, rewarded
 * videos, more-apps pages and in-play content into native code. Under JNI each method binds to a
 * native function named after this package, class and method, so renaming a method or moving the
 * class breaks the link, and the call then fails at run time.
 */
package com.velsavio.ads;

import android.app.Activity;

/**
 * The engine's Chartboost callbacks, implemented in native code. ChartboostDelegateProxy calls them
 * after the Java delegates; errors arrive as their toString text.
 */
class NativeChartboostDelegate {

  /**
   * Each of these reports a single event and passes only the location string it happened at.
   */
  static native void didCacheInPlay(String location);
  static native void didCacheInterstitial(String location);
  static native void didCacheMoreApps(String location);
  static native void didCacheRewardedVideo(String location);
  static native void didClickInterstitial(String location);
  static native void didClickMoreApps(String location);
  static native void didClickRewardedVideo(String location);
  static native void didCloseInterstitial(String location);
  static native void didCloseMoreApps(String location);
  static native void didCloseRewardedVideo(String location);
  /**
   * The int reward is handed on unchanged alongside the location.
   */
  static native void didCompleteRewardedVideo(String location, int reward);
  static native void didDismissInterstitial(String location);
  static native void didDismissMoreApps(String location);
  static native void didDismissRewardedVideo(String location);
  static native void didDisplayInterstitial(String location);
  static native void didDisplayMoreApps(String location);
  static native void didDisplayRewardedVideo(String location);
  /**
   * Failure callbacks add a second string that holds the error text next to the location.
   */
  static native void didFailToLoadInPlay(String location, String error);
  static native void didFailToLoadInterstitial(String location, String error);
  static native void didFailToLoadMoreApps(String location, String error);
  static native void didFailToLoadRewardedVideo(String location, String error);
  static native void didFailToRecordClick(String location, String error);
  /**
   * This is the only callback that passes the Activity rather than a location.
   */
  static native void didPauseClickForConfirmation(Activity activity);

  /**
   * Unlike the void callbacks, these return a boolean from native code, so the native side's
   * answer goes back to the Java caller.
   */
  static native boolean shouldDisplayInterstitial(String location);
  static native boolean shouldDisplayMoreApps(String location);
  static native boolean shouldDisplayRewardedVideo(String location);
  static native boolean shouldRequestInterstitial(String location);
  static native boolean shouldRequestMoreApps(String location);

  /**
   * The will* callbacks carry only the location, like the did* ones above.
   */
  static native void willDisplayInterstitial(String location);
  static native void willDisplayMoreApps(String location);
  static native void willDisplayRewardedVideo(String location);
  static native void willDisplayVideo(String location);
  static native void willRequestInterstitial(String location);
  static native void willRequestMoreApps(String location);

}
