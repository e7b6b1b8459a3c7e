/*
 * Game activity that logs custom events, sends queued runnables to the GL thread by default, and
 * draws a scaled splash image on a dark green background when the view manager asks for its
 * default view. If building the splash view fails, it shows a low-storage message instead.
 */
package com.velsavio.soccerstarsbase;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velsavio.framework.ThreadingContext;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.platform.MCViewManager;

public class SoccerStarsBaseActivity extends cocojava implements MCViewManager.MCViewManagerEventsListener {

	final static protected String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	protected String TAG = getClass().getSimpleName();
	
	/**
	 * Shorthand for queueing work on the GL thread context.
	 */
	public void queueEvent(Runnable r) {
		queueEvent(ThreadingContext.GlThread, r);
	}
	
	public void logCustomEvent(String event, String params)
	{
		Log.i("cocojava", String.format("logCustomEvent %s %s", event, params));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onShowDefaultView(RelativeLayout layout)
	{
		try
		{
			// Sizes scale against a 640-pixel-tall reference, so a 1280-pixel display gives a
			// scale of 2 and an inner offset of 440.
			final float scale = MCViewManager.displayHeight / 640f;
			final int innerOffset = (int)(220 * scale);
			ImageView defaultView = new ImageView(this);
			int id = getResources().getIdentifier("intro_background", "drawable", getPackageName());
			defaultView.setImageDrawable(getResources().getDrawable(id));
			defaultView.setLayoutParams(new ViewGroup.LayoutParams(MCViewManager.displayWidth,  MCViewManager.displayHeight));
			// The top and bottom padding leave a band 200 * scale tall, starting innerOffset from
			// the top. At height 1280 that is a 400 px band with 440 px padding above and 440 px
			// below.
			defaultView.setPadding(0, innerOffset, 0, MCViewManager.displayHeight - (int)(200 * scale) - innerOffset);
			defaultView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			defaultView.setBackgroundColor(Color.rgb(19 , 54, 12));
            layout.addView(defaultView);
		}
		catch(Exception e)
		{
			// Any exception reaches this branch, including Resources.NotFoundException when the
			// drawable id lookup returns 0.
			displayLowStorageMessage();
		}
        
	}
	

}
