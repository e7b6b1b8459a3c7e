/*
 * Bridges MoPub rewarded videos to native code through static methods. init, load and show each
 * queue their SDK work onto the Android UI thread via Velsavio.queueEvent, and every SDK event
 * comes back through one listener that forwards it to a native method, with error codes turned
 * into strings. init sets up the shared settings array and registers that listener, so it is meant
 * to run before load and show. Below Jelly Bean no SDK calls are made: init returns false, and
 * load and show report a failure straight to native code instead.
 */
package com.velsavio.ads;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Set;

public class MoPubRewardedVideosWrapper {

    /**
     * Set on the first init call and never cleared; later calls skip all setup and return true,
     * even when the first call returned false below Jelly Bean.
     */
    private static boolean initialized = false;
    /**
     * Empty array created by init and passed to both initializeRewardedVideo and
     * loadRewardedVideo; it stays null until init runs.
     */
    private static MediationSettings [] mediationSettings = null;
    
    /**
     * Synchronized so that two threads calling init at once cannot both pass the flag check and
     * queue setup twice.
     */
    static synchronized public boolean init() {
        boolean result = true;
        
        if (!initialized) {
            // Set before the task is queued, so a second call while the task is still pending does
            // not queue it again.
            initialized = true;

            mediationSettings = new MediationSettings[0];
 
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                    @Override
                    public void run() {
                        // The rewarded-video SDK is initialized and its listener registered before
                        // the MoPub and Tapjoy helpers are set up, all inside one UI-thread task.
                        MoPubRewardedVideos.initializeRewardedVideo(Velsavio.getActivity(), mediationSettings);
                        MoPubRewardedVideos.setRewardedVideoListener(new MoPubWrapperRewardedVideoListener());
                        
                        MoPubWrapper.init();
                        TapjoyHelper.init();
                        
                    }
                });
            } else {
                result = false;
            }
        }
        
        return result;
    }
  
    static public void load(final String adUnitId, final String keywords, final String customerId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    // Keywords and customerId are passed through as given; the middle request
                    // parameter is null.
                    MoPubRewardedVideoManager.RequestParameters params = new MoPubRewardedVideoManager.RequestParameters(keywords, null, customerId);
                    MoPubRewardedVideos.loadRewardedVideo(adUnitId, params, mediationSettings);
                }
            });
        } else {
            // On old devices the failure is reported at once on the caller's thread, with
            // INTERNAL_ERROR as the code.
            onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.INTERNAL_ERROR.toString());
        }
    }
    
    static public void show(final String adUnitId, final String customData) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    // Availability is checked when the task runs on the UI thread; if no ad is
                    // loaded for the unit, native code gets a VIDEO_NOT_AVAILABLE playback error
                    // instead of a show.
                    if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
                        MoPubRewardedVideos.showRewardedVideo(adUnitId, customData);
                    } else {
                        onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE.toString());
                    }
                }
            });
        } else {
            onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.INTERNAL_ERROR.toString());
        }
    }
    
    /**
     * Each SDK callback is passed to the native method of the same name, with any MoPubErrorCode
     * converted by toString.
     */
    private static class MoPubWrapperRewardedVideoListener implements MoPubRewardedVideoListener {
        
        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            MoPubRewardedVideosWrapper.onRewardedVideoLoadSuccess(adUnitId);
        }
        
        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            MoPubRewardedVideosWrapper.onRewardedVideoLoadFailure(adUnitId, errorCode.toString());
        }
        
        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            MoPubRewardedVideosWrapper.onRewardedVideoStarted(adUnitId);
        }
        
        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            MoPubRewardedVideosWrapper.onRewardedVideoPlaybackError(adUnitId, errorCode.toString());
        }
        
        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            MoPubRewardedVideosWrapper.onRewardedVideoClicked(adUnitId);
        }
        
        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            MoPubRewardedVideosWrapper.onRewardedVideoClosed(adUnitId);}
        
        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
            // Nothing is sent for an unsuccessful reward or an empty set; otherwise only the first
            // ID from the set's iterator is reported, so with several IDs the choice follows the
            // set's iteration order.
            if (reward.isSuccessful() && !adUnitIds.isEmpty()) {
                MoPubRewardedVideosWrapper.onRewardedVideoCompleted(adUnitIds.iterator().next(), reward.getLabel(), reward.getAmount());
            }
        }
      }
    
    /**
     * Implemented in native code; a library providing them must be loaded before any is called, or
     * the JVM throws UnsatisfiedLinkError.
     */
    private static native void onRewardedVideoLoadSuccess (String adUnitId);
    private static native void onRewardedVideoLoadFailure (String adUnitId, String errorCode);
    private static native void onRewardedVideoStarted (String adUnitId);
    private static native void onRewardedVideoPlaybackError (String adUnitId, String errorCode);
    private static native void onRewardedVideoClicked (String adUnitId);
    private static native void onRewardedVideoClosed (String adUnitId);
    private static native void onRewardedVideoCompleted (String adUnitId, String label, int amount);
}
