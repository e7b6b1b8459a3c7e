/*
 * Places a Facebook Like button so that its center sits at a point given in virtual screen units,
 * and scales it to a target height. setPosition and setHeight convert virtual units to pixels and
 * call reposition, which also runs after each layout change. reposition defers its work to the
 * view's message queue so that the measured size is current. Lifting a finger from the button
 * notifies native code on the GL thread.
 */
package com.velsavio.facebook;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.facebook.widget.LikeView;
import com.velsavio.platform.MCViewManager;

class MCLikeView extends LikeView
{
	/**
	 * Target center and height in display pixels, computed by setPosition and setHeight. A zero
	 * height leaves the view unscaled.
	 */
	private float targetX = 0.f;
	private float targetY = 0.f;
	private float targetHeight = 0.f;

	public MCLikeView(Context context)
	{
		super(context);
	}

	private void reposition()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				int measuredWidth = getWidth();
				int measuredHeight = getHeight();
				
				float scaleX = 1.f;
				float scaleY = 1.f;

				if ((targetHeight != 0) && (measuredHeight != 0))
				{
					// The scale is uniform and comes from height alone; for example, a view 60 px
					// tall with a 90 px target gives 1.5 on both axes.
					scaleX = targetHeight / measuredHeight;
					scaleY = targetHeight / measuredHeight;
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					// The scale is reset first so that one set by an earlier pass does not carry
					// over. Putting the pivot at the center keeps the center fixed while scaling.
					setScaleX(1.f);
					setScaleY(1.f);

					if (scaleX != 1.f)
					{
						setPivotX(measuredWidth * 0.5f);
						setPivotY(measuredHeight * 0.5f);
						setScaleX(scaleX);
						setScaleY(scaleY);
					}
				}

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getLayoutParams());

				// The margins center the unscaled size on the target; for example, targetX 540 and
				// width 200 give leftMargin 440.
				layoutParams.leftMargin = Math.round(targetX - measuredWidth * 0.5f);
				layoutParams.topMargin = Math.round(targetY - measuredHeight * 0.5f);
				layoutParams.rightMargin = 0;
				layoutParams.bottomMargin = 0;

				setLayoutParams(layoutParams);

				postInvalidate();
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// The base touch handling supplies the return value, and a finger lift is additionally
		// reported to native code on the GL thread.
		final boolean handled = super.onTouchEvent(ev);
		
		switch (ev.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_1_UP:
				MCFacebook.mGLView.queueEvent(new Runnable() {
				public void run() {
					MCFacebook.MfacebookLikeButtonPressed();
	            }});
				break;

			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_1_DOWN:
			default:
				break;
		}

		return handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		if (changed)
		{
			reposition();
		}
	}

	public void setHeight(float height, float virtualScreenHeight)
	{
		// Converts a virtual height to pixels; for example, height 0.2 with a virtual height of 2
		// on a 1080 px display gives 108 px.
		targetHeight = MCViewManager.displayHeight * height / virtualScreenHeight;

		reposition();

		requestLayout();
		postInvalidate();
	}

	/**
	 * For example, a 1920x1080 display, a virtual screen height of 2 and x = y = 1 give a virtual
	 * screen width of about 3.56, so the target is (540, 540).
	 */
	public void setPosition(float x, float y, float virtualScreenHeight)
	{
		float displayAspectRatio = (float)MCViewManager.displayWidth / MCViewManager.displayHeight;
		
		float virtualScreenWidth = virtualScreenHeight * displayAspectRatio;

		// Because virtualScreenWidth keeps the display aspect ratio, both axes use the same
		// pixels-per-unit factor, displayHeight / virtualScreenHeight.
		targetX = MCViewManager.displayWidth * x / virtualScreenWidth;
		targetY = MCViewManager.displayHeight * y / virtualScreenHeight;

		reposition();

		requestLayout();
		postInvalidate();
	}
}
