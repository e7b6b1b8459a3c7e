package com.velsavio.soccerstars;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDefaultDelegate;
import com.velsavio.nativeJNI.CocoJNI;
import com.velsavio.nativeJNI.cocojava;

/**
 * Forwards Chartboost callbacks to native code. The activity passed in must be a cocojava, since
 * every callback casts it to reach mGLView.
 */
public class ChartboostDelegate extends ChartboostDefaultDelegate
{

	private Chartboost mChartBoost = null;
	private Activity mActivity = null;
	
	public ChartboostDelegate(Chartboost chartboost, Activity activity)
	{
		super();
		mChartBoost = chartboost;
		mActivity = activity;
	}
	
	/*
	 *	Configuration
	 *
	 *	shouldRequestInterstitialsInFirstSession
	 *
	 *	Returns false so that no interstitial is requested in the first session of the app.
	 */

	@Override
	 public boolean shouldRequestInterstitialsInFirstSession()
	 {
		return false;
	 }


	 /*
	 *	didFailToLoadUrl
	 *
	 *	This is called when a URL fails to load; the URL is passed on to the native side.
	 */

	@Override
	public void didFailToLoadUrl(final String url)
	{
		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
  		{
  			// Runs from mGLView's event queue, so native code is called there and not on the
  			// thread Chartboost calls back on.
  			public void run()
  			{
  				CocoJNI.didFailToLoadUrl(url);
  			}
  		});
	 }


	//INTERSTITIAL

	/*
	 *	Interstitial
	 *
	 */

	 /* shouldRequestInterstitial
	 *
	 *  Takes the Location String for the associated impression.
	 *	Always allows the request.
	 */

	@Override	
	public boolean shouldRequestInterstitial(String location)
	{
		return true;
	}

	 /* shouldDisplayInterstitial
	 *
	 * Notifies the native side that the impression is about to be shown.
	 * Takes the Location String for the associated impression.
	 * Always allows the display.
	 */

	@Override
	public boolean shouldDisplayInterstitial(final String location)
	{
		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
		{
			public void run()
			{
				CocoJNI.willDisplayInterstitial(location);
			}
		});
		
		// The display goes ahead at once, so the native side may hear of it only after it has
		// started.
		return true;
	}

	 /* didCacheInterstitial
	 * 
	 * This is called when an interstitial has been loaded and cached.
	 * Takes the Location String for the associated impression.
	 */


	@Override
	public void didCacheInterstitial(String location)
	{
  		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
  		{
  			public void run()
  			{
  				CocoJNI.didCacheInterstitial(location);
  			}
  		});
  		
	}

	/*
	 * didFailToLoadInterstitial
	 *
	 * This is called when an interstitial has failed to load.
	 * Takes the Location String for the associated impression.
	 */

	@Override
	public void didFailToLoadInterstitial(String location)
	{
  		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
  		{
  			public void run()
  			{
  				// location is captured directly, so it must stay unassigned in this method.
  				CocoJNI.didFailToLoadInterstitial(location);
  			}
  		});
	 }

	/* didDismissInterstitial
	 *
	 * This is called after the user has dismissed the interstitial.
	 * Takes the Location String for the associated impression.
	 * A new interstitial is cached for the same location.
	 */

	@Override
	public void didDismissInterstitial(String location)
	{

		// Re-caching is requested on the calling thread before the dismissal is queued, so a fresh
		// interstitial for this location starts loading at once.
		mChartBoost.cacheInterstitial(location);
  		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
  		{
  			public void run()
  			{
  				CocoJNI.didDismissInterstitial(location);
  			}
  		});
	}

	/*
	 * didCloseInterstitial
	 *
	 * This is called after the user has closed the interstitial.
	 * Takes the Location String for the associated impression.
	 */

	@Override
	public void didCloseInterstitial(String location)
	{
  		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
  		{
  			public void run()
  			{
  				CocoJNI.didCloseInterstitial(location);
  			}
  		});
	 }

	/*
	 * didClickInterstitial
	 *
	 * This is called after the user has clicked on the interstitial.
	 * Takes the Location String for the associated impression.
	 */

	@Override
	public void didClickInterstitial(String location)
	{
  		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
  		{
  			public void run()
  			{
  				CocoJNI.didClickInterstitial(location);
  			}
  		});
	 }

	/*
	 * didShowInterstitial
	 *
	 * This is called when a cached interstitial has been shown to the user.
	 * Takes the Location String for the associated impression.
	 */

	@Override
	public void didShowInterstitial(String location)
	{
  		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
  		{
  			public void run()
  			{
  				// Each interstitial callback forwards only the location, so native code must match
  				// events to impressions by that string.
  				CocoJNI.didShowInterstitial(location);
  			}
  		});
	}


	/*
	 *	More apps
	 */

	 /*
	 * shouldDisplayLoadingViewForMoreApps
	 *
	 * Returns true so that the loading view is displayed while More Apps is requested.
	 */


	@Override
	public boolean shouldDisplayLoadingViewForMoreApps() 
	{
		return true;
	}

	/*
	 * shouldRequestMoreApps
	 *
	 * Always allows the More Apps request.
	 */

	@Override
	public boolean shouldRequestMoreApps()
	{
		return true;
	}

	 /*
	 * shouldDisplayMoreApps
	 *
	 * Always allows More Apps to be displayed.
	 */

	@Override
	public boolean shouldDisplayMoreApps()
	{
		return true;
	}
	 

	 /*
	 * didFailToLoadMoreApps
	 *
	 * This is called when More Apps has failed to load.
	 */

	@Override
	public void didFailToLoadMoreApps()
	{
  		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
  		{
  			// More Apps callbacks carry no location, so these native calls take no argument.
  			public void run() 
  			{
  				CocoJNI.didFailToLoadMoreApps();
  			}
  		});
	}

	/*
	 * didCacheMoreApps
	 *
	 * This is called when the More Apps page has been loaded and cached.
	 */

	@Override
	public void didCacheMoreApps()
	{
  		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
  		{
  			public void run() 
  			{
  				CocoJNI.didCacheMoreApps();
  			}
  		});
	}

	/* didDismissMoreApps
	 *
	 * This is called after the user has dismissed the More Apps page.
	 */

	@Override
	public void didDismissMoreApps()
	{
  		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
  		{
  			public void run() 
  			{
  				CocoJNI.didDismissMoreApps();
  			}
  		});
	}

	/*
	 * didCloseMoreApps
	 *
	 * This is called after the user has closed the More Apps page.
	 */

	@Override
	public void didCloseMoreApps()
	{
  		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
  		{
  			public void run() 
  			{
  				CocoJNI.didCloseMoreApps();
  			}
  		});
	}

	/*
	 * didClickMoreApps
	 *
	 * This is called after the user has clicked on More Apps.
	 */

	@Override
	public void didClickMoreApps()
	{
  		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
  		{
  			public void run() 
  			{
  				CocoJNI.didClickMoreApps();
  			}
  		});
	}

	/*
	 * didShowMoreApps
	 *
	 * This is called when More Apps is displayed to the user.
	 */

	@Override
	public void didShowMoreApps()
	{
  		((cocojava)mActivity).mGLView.queueEvent(new Runnable()
  		{
  			public void run() 
  			{
  				CocoJNI.didShowMoreApps();
  			}
  		});
	}

}
