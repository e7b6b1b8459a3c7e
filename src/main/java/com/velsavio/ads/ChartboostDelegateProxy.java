/*
 * Fans each Chartboost SDK callback out to a set of registered Java delegates and then to the
 * NativeChartboostDelegate bridge. Notification callbacks call every delegate in registration
 * order and then the native side, which gets load and click errors as strings. Decision callbacks
 * ask the delegates first and return the first answer that differs from the base class default.
 * Only when no delegate differs does the native side decide, and a yes from it is followed by the
 * matching will-notification. Delegates are added to and removed from one shared set.
 */
package com.velsavio.ads;

import android.app.Activity;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * ChartboostWrapper.init installs this as the single SDK delegate, so every callback the SDK makes
 * passes through here.
 */
class ChartboostDelegateProxy extends ChartboostDelegate {

  /**
   * LinkedHashSet keeps registration order for dispatch and drops duplicates, so a delegate added
   * twice is still called only once per event.
   */
  private final Set<ChartboostDelegate> delegates = new LinkedHashSet<>();

  /**
   * Registers a delegate for all later callbacks; adding an equal delegate a second time changes
   * nothing.
   */
  public void addDelegate(ChartboostDelegate delegate) {
    this.delegates.add(delegate);
  }

  @Override
  public void didCacheInPlay(String location) {
    // Delegates run before the native bridge, and if one throws, neither the later delegates nor
    // the native side see the event. The same order holds for every notification below.
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didCacheInPlay(location);
    }
    NativeChartboostDelegate.didCacheInPlay(location);
  }

  @Override
  public void didCacheInterstitial(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didCacheInterstitial(location);
    }
    NativeChartboostDelegate.didCacheInterstitial(location);
  }

  @Override
  public void didCacheMoreApps(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didCacheMoreApps(location);
    }
    NativeChartboostDelegate.didCacheMoreApps(location);
  }

  @Override
  public void didCacheRewardedVideo(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didCacheRewardedVideo(location);
    }
    NativeChartboostDelegate.didCacheRewardedVideo(location);
  }

  @Override
  public void didClickInterstitial(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didClickInterstitial(location);
    }
    NativeChartboostDelegate.didClickInterstitial(location);
  }

  @Override
  public void didClickMoreApps(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didClickMoreApps(location);
    }
    NativeChartboostDelegate.didClickMoreApps(location);
  }

  @Override
  public void didClickRewardedVideo(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didClickRewardedVideo(location);
    }
    NativeChartboostDelegate.didClickRewardedVideo(location);
  }

  @Override
  public void didCloseInterstitial(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didCloseInterstitial(location);
    }
    NativeChartboostDelegate.didCloseInterstitial(location);
  }

  @Override
  public void didCloseMoreApps(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didCloseMoreApps(location);
    }
    NativeChartboostDelegate.didCloseMoreApps(location);
  }

  @Override
  public void didCloseRewardedVideo(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didCloseRewardedVideo(location);
    }
    NativeChartboostDelegate.didCloseRewardedVideo(location);
  }

  @Override
  public void didCompleteRewardedVideo(String location, int reward) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didCompleteRewardedVideo(location, reward);
    }
    NativeChartboostDelegate.didCompleteRewardedVideo(location, reward);
  }

  @Override
  public void didDismissInterstitial(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didDismissInterstitial(location);
    }
    NativeChartboostDelegate.didDismissInterstitial(location);
  }

  @Override
  public void didDismissMoreApps(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didDismissMoreApps(location);
    }
    NativeChartboostDelegate.didDismissMoreApps(location);
  }

  @Override
  public void didDismissRewardedVideo(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didDismissRewardedVideo(location);
    }
    NativeChartboostDelegate.didDismissRewardedVideo(location);
  }

  @Override
  public void didDisplayInterstitial(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didDisplayInterstitial(location);
    }
    NativeChartboostDelegate.didDisplayInterstitial(location);
  }

  @Override
  public void didDisplayMoreApps(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didDisplayMoreApps(location);
    }
    NativeChartboostDelegate.didDisplayMoreApps(location);
  }

  @Override
  public void didDisplayRewardedVideo(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didDisplayRewardedVideo(location);
    }
    NativeChartboostDelegate.didDisplayRewardedVideo(location);
  }

  @Override
  public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didFailToLoadInPlay(location, error);
    }
    // The native bridge gets the error as its toString() text, while the Java delegates get the
    // SDK error object itself.
    NativeChartboostDelegate.didFailToLoadInPlay(location, error.toString());
  }

  @Override
  public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didFailToLoadInterstitial(location, error);
    }
    NativeChartboostDelegate.didFailToLoadInterstitial(location, error.toString());
  }

  @Override
  public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didFailToLoadMoreApps(location, error);
    }
    NativeChartboostDelegate.didFailToLoadMoreApps(location, error.toString());
  }

  @Override
  public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didFailToLoadRewardedVideo(location, error);
    }
    NativeChartboostDelegate.didFailToLoadRewardedVideo(location, error.toString());
  }

  @Override
  public void didFailToRecordClick(String location, CBError.CBClickError error) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didFailToRecordClick(location, error);
    }
    NativeChartboostDelegate.didFailToRecordClick(location, error.toString());
  }

  @Override
  public void didPauseClickForConfirmation() {
    // This form reaches only the Java delegates; the native bridge hears about a paused click only
    // through the Activity overload below.
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.didPauseClickForConfirmation();
    }
  }

  @Override
  public void didPauseClickForConfirmation(Activity activity) {
    for (final ChartboostDelegate delegate : this.delegates) {
      delegate.didPauseClickForConfirmation(activity);
    }
    NativeChartboostDelegate.didPauseClickForConfirmation(activity);
  }

  /**
   * Stops later callbacks to the delegate; removing one that was never added does nothing.
   */
  public void removeDelegate(ChartboostDelegate delegate) {
    this.delegates.remove(delegate);
  }

  @Override
  public boolean shouldDisplayInterstitial(String location) {
    // The base class answer serves as the no-opinion value, so a delegate that returns it is
    // treated as deferring to the next one.
    final boolean defaultResult = super.shouldDisplayInterstitial(location);
    for (ChartboostDelegate delegate : this.delegates) {
      final boolean delegateResult = delegate.shouldDisplayInterstitial(location);
      // Example: if the default is true and the second delegate returns false, false is returned
      // at once. The third delegate and the native bridge are not asked, and
      // willDisplayInterstitial is not sent.
      if (delegateResult != defaultResult) {
        return delegateResult;
      }
    }
    final boolean nativeResult = NativeChartboostDelegate.shouldDisplayInterstitial(location);
    // willDisplayInterstitial fires only when the native side itself said yes, never when a Java
    // delegate made the decision.
    if (nativeResult) {
      NativeChartboostDelegate.willDisplayInterstitial(location);
    }
    return nativeResult;
  }

  @Override
  public boolean shouldDisplayMoreApps(String location) {
    // This uses the same rule as shouldDisplayInterstitial: the first delegate answer that differs
    // from the default wins, and otherwise the native answer does.
    final boolean defaultResult = super.shouldDisplayMoreApps(location);
    for (ChartboostDelegate delegate : this.delegates) {
      final boolean delegateResult = delegate.shouldDisplayMoreApps(location);
      if (delegateResult != defaultResult) {
        return delegateResult;
      }
    }
    final boolean nativeResult = NativeChartboostDelegate.shouldDisplayMoreApps(location);
    if (nativeResult) {
      NativeChartboostDelegate.willDisplayMoreApps(location);
    }
    return nativeResult;
  }

  @Override
  public boolean shouldDisplayRewardedVideo(String location) {
    // Same rule again, with willDisplayRewardedVideo sent only on a native yes.
    final boolean defaultResult = super.shouldDisplayRewardedVideo(location);
    for (ChartboostDelegate delegate : this.delegates) {
      final boolean delegateResult = delegate.shouldDisplayRewardedVideo(location);
      if (delegateResult != defaultResult) {
        return delegateResult;
      }
    }
    final boolean nativeResult = NativeChartboostDelegate.shouldDisplayRewardedVideo(location);
    if (nativeResult) {
      NativeChartboostDelegate.willDisplayRewardedVideo(location);
    }
    return nativeResult;
  }

  @Override
  public boolean shouldRequestInterstitial(String location) {
    // Request decisions follow the same rule, and a native yes here is followed by
    // willRequestInterstitial before true goes back to the SDK.
    final boolean defaultResult = super.shouldRequestInterstitial(location);
    for (ChartboostDelegate delegate : this.delegates) {
      final boolean delegateResult = delegate.shouldRequestInterstitial(location);
      if (delegateResult != defaultResult) {
        return delegateResult;
      }
    }
    final boolean nativeResult = NativeChartboostDelegate.shouldRequestInterstitial(location);
    if (nativeResult) {
      NativeChartboostDelegate.willRequestInterstitial(location);
    }
    return nativeResult;
  }

  @Override
  public boolean shouldRequestMoreApps(String location) {
    // Same as above for more-apps requests, with willRequestMoreApps sent on a native yes.
    final boolean defaultResult = super.shouldRequestMoreApps(location);
    for (ChartboostDelegate delegate : this.delegates) {
      final boolean delegateResult = delegate.shouldRequestMoreApps(location);
      if (delegateResult != defaultResult) {
        return delegateResult;
      }
    }
    final boolean nativeResult = NativeChartboostDelegate.shouldRequestMoreApps(location);
    if (nativeResult) {
      NativeChartboostDelegate.willRequestMoreApps(location);
    }
    return nativeResult;
  }

  @Override
  public void willDisplayVideo(String location) {
    for (ChartboostDelegate delegate : this.delegates) {
      delegate.willDisplayVideo(location);
    }
    NativeChartboostDelegate.willDisplayVideo(location);
  }

}
