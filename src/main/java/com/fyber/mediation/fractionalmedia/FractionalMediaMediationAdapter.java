/*
 * Plugs an ad SDK into Fyber's mediation framework as an adapter that serves interstitials and
 * rewarded videos. startAdapter checks the Android version and the two zone settings, then posts a
 * task to the main thread that starts the SDK and builds a sub-adapter for each zone that was
 * configured. The framework reaches those sub-adapters through the getters, which return null
 * until the posted task has run or when that zone was not given. Banners and listeners are never
 * provided.
 */
package com.fyber.mediation.fractionalmedia;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.annotations.AdapterDefinition;
import com.fyber.mediation.fractionalmedia.interstitial.FractionalMediaInterstitialMediationAdapter;
import com.fyber.mediation.fractionalmedia.rv.FractionalMediaVideoMediationAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@AdapterDefinition(version = FractionalMediaMediationAdapter.ADAPTER_VERSION, apiVersion = 5, name = FractionalMediaMediationAdapter.ADAPTER_NAME, sdkFeatures = {
	"banners", "blended" })
public class FractionalMediaMediationAdapter extends
		MediationAdapter {

	private static final String TAG = FractionalMediaMediationAdapter.class.getSimpleName();

	public static final String ADAPTER_NAME = "FractionalMedia";
	public static final String ADAPTER_VERSION = "1.2.0-r1";

	// Descriptor keys; each holds the zone ID for one ad format, and at least one must be
	// non-empty for the adapter to start.
	public static final String INT_AD_ZONE = "fractionalmedia-int-ad-zone";
	public static final String RV_AD_ZONE = "fractionalmedia-rv-ad-zone";

	private FractionalMediaInterstitialMediationAdapter mInterstitialAdapter;
	private FractionalMediaVideoMediationAdapter mVideoAdapter;
	// Bound to the main looper, so the SDK start and sub-adapter creation run on the UI thread
	// whatever thread startAdapter is called on.
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public boolean startAdapter(final Activity activity, final Map<String, Object> descriptor) {
		// True means the setup task was posted, not that SDK initialization succeeded; an SDK
		// failure is only logged later.
		boolean started = false;

		FyberLogger.i(TAG, "Starting Fractional Media mediation adapter " + ADAPTER_VERSION);
		FyberLogger.i(TAG, "Fractional Media SDK version" + com.fractionalmedia.sdk.AdZone.getVersion());

		// Below API 21 nothing is posted and false is returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			FyberLogger.w(TAG, "Fractional Media requires Android 5.0 (API 21) or higher.\nThe mediation adapter will not start.");
		} else {
			final String intAdZone = getConfiguration(descriptor, INT_AD_ZONE, String.class);
			final String rvAdZone = getConfiguration(descriptor, RV_AD_ZONE, String.class);

			// Only both zones being null or empty stops the start; one configured zone is enough.
			if((StringUtils.nullOrEmpty(intAdZone) && StringUtils.nullOrEmpty(rvAdZone))) {
				FyberLogger.w(TAG, "You need to provide at least one of the parameters: 'fractionalmedia-int-ad-zone' or 'fractionalmedia-rv-ad-zone'. Adapter won\u2019t start");
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {

						Map<String, Object> configurations = new HashMap<>();
						// The sub-adapters below are created right after Start is called, without
						// waiting for onSuccess, so they exist even if initialization later fails.
						com.fractionalmedia.sdk.AdZone.Start(activity.getApplication(), new com.fractionalmedia.sdk.InitializationListener() {
							@Override
							public void onSuccess() {
								FyberLogger.i(TAG, "Fractional Media SDK initialization successful.");
							}
							@Override
							public void onFailure(com.fractionalmedia.sdk.AdZoneError error) {
								FyberLogger.i(TAG, "Fractional Media SDK initialization failed: " + error.toString());
							}
						}, configurations);

						// A zone that is null or empty leaves its field null, so the matching
						// getter returns null for that format.
						if(StringUtils.notNullNorEmpty(intAdZone)) {
							mInterstitialAdapter = new FractionalMediaInterstitialMediationAdapter(FractionalMediaMediationAdapter.this, intAdZone);
						}

						if(StringUtils.notNullNorEmpty(rvAdZone)) {
							mVideoAdapter = new FractionalMediaVideoMediationAdapter(FractionalMediaMediationAdapter.this, rvAdZone);
						}
					}
				});

				started = true;
			}
		}

		return started;
	}

	@Override
	public String getName() {
		return ADAPTER_NAME;
	}

	@Override
	public String getVersion() {
		return ADAPTER_VERSION;
	}

	@Override
	protected RewardedVideoMediationAdapter<? extends MediationAdapter> getVideoMediationAdapter() {
		return mVideoAdapter;
	}

	@Override
	protected InterstitialMediationAdapter<? extends MediationAdapter> getInterstitialMediationAdapter() {
		return mInterstitialAdapter;
	}

	@Override
	protected BannerMediationAdapter<? extends MediationAdapter> getBannerMediationAdapter() {
		// No banner support: always null.
		return null;
	}

	@Override
	protected Set<?> getListeners() {
		return null;
	}
}
