/*
 * Bridges a native game layer to the Facebook Android SDK through static methods: login and
 * permission requests, Graph API calls, feed and request web dialogs, image uploads and a floating
 * like button. Callers must set mContext and mGLView first, and onCreate must run before any
 * method that touches mFB_Session. Work that needs the UI thread is posted with
 * mContext.runOnUiThread, and every result is handed back by queuing a runnable on mGLView that
 * calls one of the native callbacks. The native side matches Graph results to its own handlers
 * through an opaque int delegate that is passed through unchanged. Most entry points return at
 * once when mUSE_FACEBOOK is false.
 */
package com.velsavio.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.LikeView;
import com.facebook.widget.WebDialog;
import com.velsavio.platform.MCViewManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class MCFacebook {
	/**
	 * Session used by Graph requests, permission checks and logout; onCreate fills it from the
	 * cache or with a new unopened session, and faceBook_authorizeAndRun replaces it with a fresh
	 * Session on every call.
	 */
	private static Session mFB_Session ;
	/**
	 * Created in onCreate; only onActivityResult forwards to it, and its status callback only
	 * logs.
	 */
	private static UiLifecycleHelper mUIHelper;
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that first
	 * initialises this class; runAfterLogin runs there after a 500 ms delay.
	 */
	private static Handler mFacebookHandler = new Handler();

	/**
	 * Set when a login starts and cleared when login succeeds or fails; the open-request callback
	 * runs runAfterLogin only while it is set.
	 */
	private static boolean mFB_AuthenticationRequested = false;

	/**
	 * Lets the host decide which thread runs the native callbacks; every result in this class
	 * reaches the native side through queueEvent.
	 */
	public interface QueueEvent{
		public void queueEvent(Runnable event);
	}

	/**
	 * Native callbacks, always invoked from runnables queued on mGLView, never directly from SDK
	 * threads.
	 */
	public static native void MfacebookLoginComplete();
	public static native void MfacebookLoginFailed(String errorType, int errorCode, int errorSubcode);
	public static native void MfacebookShareComplete();
	public static native void MfacebookShareCanceled();
	public static native void MfacebookLikeComplete();
	public static native void MfacebookLikeButtonPressed();
	/**
	 * data holds the response JSON as bytes and length is that byte count, so the native side can
	 * read it without relying on string termination.
	 */
	public static native void MfacebookRequestComplete(int delegate, int length, byte[] data);
	public static native void MfacebookRequestFailed(String errorType, int errorCode, int errorSubcode, int delegate);
	public static native void MfacebookWebRequestComplete(String requestId, String to);  // WEB REQUESTS
	public static native void MfacebookWebRequestFailed(String message, int errorCode, int errorSubcode);

	/**
	 * Activity used for UI-thread posting, dialogs, sessions and preferences; it must be set
	 * before any other call.
	 */
	public static Activity  mContext;
	public static QueueEvent mGLView;

	public static String mFacebookAPP_ID;

	/**
	 * When true, login and permission requests use SUPPRESS_SSO, which skips the installed app and
	 * uses the web dialog; otherwise SSO_WITH_FALLBACK is used.
	 */
	public static boolean mFORCE_FB_WEB = false;

	/**
	 * Master switch checked at the start of most entry points; when false they return without side
	 * effects or return 0, "" or null.
	 */
	public static boolean mUSE_FACEBOOK = false;

	/* ------------------------------------------------------------------------ */
	/* LIKE CONTROL START */

	private static MCLikeView mLikeView = null;
	/**
	 * Transparent 1x1 view placed at the bottom-right pixel; it is added and removed together with
	 * mLikeView.
	 */
	private static View	likeViewOverlay = null;

	/**
	 * Like every FBLB_ setter, runs on the UI thread and does nothing until FBLB_update has
	 * created mLikeView.
	 */
	public static void FBLB_setObjectId(final String objectId) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mLikeView != null)
				{
					mLikeView.setObjectId(objectId);
				}
			}
		});
	}

	public static void FBLB_setHorizontalAlignment(final int likeControlHorizontalAlignment) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mLikeView != null) {
					LikeView.HorizontalAlignment horizontalAlignment;

					// Native code sends small ints: 1 gives CENTER, 2 gives RIGHT, and any other
					// value, such as 0 or 7, falls back to LEFT.
					switch(likeControlHorizontalAlignment) {
					case 1:
						horizontalAlignment = LikeView.HorizontalAlignment.CENTER;
						break;
					case 2:
						horizontalAlignment = LikeView.HorizontalAlignment.RIGHT;
						break;
					default:
						horizontalAlignment = LikeView.HorizontalAlignment.LEFT;
						break;
					}

					mLikeView.setHorizontalAlignment(horizontalAlignment);
				}
			}
		});
	}

	public static void FBLB_setAuxiliaryPosition(final int likeControlAuxiliaryPosition) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mLikeView != null) {
					LikeView.AuxiliaryViewPosition auxiliaryPosition;

					// 1 gives TOP, 2 gives BOTTOM; anything else gives INLINE.
					switch(likeControlAuxiliaryPosition) {
					case 1:
						auxiliaryPosition = LikeView.AuxiliaryViewPosition.TOP;
						break;
					case 2:
						auxiliaryPosition = LikeView.AuxiliaryViewPosition.BOTTOM;
						break;
					default:
						auxiliaryPosition = LikeView.AuxiliaryViewPosition.INLINE;
						break;
					}

					mLikeView.setAuxiliaryViewPosition(auxiliaryPosition);
				}
			}
		});
	}

	public static void FBLB_setStyle(final int likeControlStyle) {
		{
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mLikeView != null) {
						LikeView.Style style;

						// 1 gives BOX_COUNT, 2 gives BUTTON; anything else gives STANDARD.
						switch(likeControlStyle) {
							case 1:
								style = LikeView.Style.BOX_COUNT;
								break;
							case 2:
								style = LikeView.Style.BUTTON;
								break;
							default:
								style = LikeView.Style.STANDARD;
								break;
						}

						mLikeView.setLikeViewStyle(style);
					}
				}
			});
		}
	}

	public static void FBLB_setForegroundColor(final int foregroundColor) {
		{
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mLikeView != null)
					{
						Log.i("FBLB_setForegroundColor", String.format("%d", foregroundColor));
						mLikeView.setForegroundColor(foregroundColor);
					}
				}
			});
		}
	}

	public static void FBLB_setPosition(final float x, final float y, final float virtualScreenHeight) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mLikeView != null)
				{
					mLikeView.setPosition(x, y, virtualScreenHeight);
				}
			}
		});
	}

	public static void FBLB_setHeight(final float height, final float virtualScreenHeight) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mLikeView != null)
				{
					mLikeView.setHeight(height, virtualScreenHeight);
				}
			}
		});
	}

	public static void FBLB_setOpacity(final float opacity) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mLikeView != null)
				{
					// View.setAlpha exists only from API 11, so on older devices the opacity call
					// has no effect; opacity is expected in View.setAlpha's 0 to 1 range.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					{
						mLikeView.setAlpha(opacity);
					}
				}
			}
		});
	}

	public static void FBLB_setVisible(final boolean visible) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mLikeView != null) {
					Log.i("FBLB_setVisible: ", String.format("%b", visible));

					// mLikeView's parent serves as the attached flag for both views, so repeated
					// calls with the same value add or remove nothing twice.
					if(visible && mLikeView.getParent() == null) {
						MCViewManager.getMainLayout().addView(mLikeView);
						MCViewManager.getMainLayout().addView(likeViewOverlay);
					} else if(!visible && mLikeView.getParent() != null) {
						MCViewManager.getMainLayout().removeView(mLikeView);
						MCViewManager.getMainLayout().removeView(likeViewOverlay);
					}
				}
			}
		});
	}

	// Recreates the like view and a 1x1 overlay at the bottom-right corner, then applies objectId, style, horizontalAlignment, auxiliaryPosition and foregroundColor
	public static void FBLB_update(final String objectId, final int likeControlStyle, final int foregroundColor, final int likeControlHorizontalAlignment, final int likeControlAuxiliaryPosition) {
		// The new view is never attached here; it stays hidden until FBLB_setVisible(true) finds
		// its parent null and adds it with the overlay.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i("MCFacebook", "FBLB_update " + objectId );

				// The old views are detached before mLikeView is replaced, since afterwards
				// nothing would still point at them to remove them.
				if(mLikeView != null && mLikeView.getParent() != null)
				{
					MCViewManager.getMainLayout().removeView(mLikeView);
					MCViewManager.getMainLayout().removeView(likeViewOverlay);
				}

				mLikeView = new MCLikeView(mContext);

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				mLikeView.setLayoutParams(layoutParams);

				likeViewOverlay = new View(mContext);

				layoutParams = new RelativeLayout.LayoutParams(1, 1);
				// Margins put the pixel in the last row and column, for example 1079 and 1919 on a
				// 1080x1920 display.
				layoutParams.leftMargin = MCViewManager.displayWidth - 1;
				layoutParams.topMargin = MCViewManager.displayHeight - 1;
				likeViewOverlay.setLayoutParams(layoutParams);

				likeViewOverlay.setBackgroundColor(Color.TRANSPARENT);

				// This code is already on the UI thread, where Activity.runOnUiThread runs the
				// action at once, so these setters apply to the new view before this runnable
				// returns.
				FBLB_setObjectId(objectId); // Primary configuration

				// Optional configurations
				FBLB_setStyle(likeControlStyle);
				FBLB_setHorizontalAlignment(likeControlHorizontalAlignment);
				FBLB_setAuxiliaryPosition(likeControlAuxiliaryPosition);
				FBLB_setForegroundColor(foregroundColor);
			}
		});
	}

	/* LIKE CONTROL END */
	/* ------------------------------------------------------------------------ */

	static public void faceBook_request(final String graphPath, final String objParams, final int delegate) 
	{
		// Issues a GET to graphPath on the UI thread, turning a flat JSON object string into
		// request parameters.
		if(!mUSE_FACEBOOK) return; 

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				Bundle params = null;

				// A null string, or one that fails to parse, leaves params null, so the request
				// goes out with no parameters instead of failing.
				if(objParams != null)
				{
					try{
						JSONObject params_json = new JSONObject(objParams);

						params = new Bundle();

						Iterator<String> it = params_json.keys();
						while (it.hasNext()) 
						{
							String key = it.next();
							String value = null;
							try{
								// JSONObject.getString coerces non-string values, so {"limit":10}
								// becomes limit="10"; a key whose value can't be read is stored as
								// null.
								value = params_json.getString(key);
							}catch(Exception e)
							{

							}

							params.putString(key, value);
						}
					}
					catch(Exception e){ }

				}

				facebookRequestHelper(HttpMethod.GET, graphPath, params, delegate);
			}
		});				
	}

	/**
	 * Builds a requests-dialog bundle from parallel key and value arrays on the caller's thread;
	 * for example keys {"message","to"} with values {"Hi","42"} give two entries.
	 */
	static public void facebook_customRequest(String[] params, String[] values){
		if(!mUSE_FACEBOOK) return; 

		// The check runs before any bundle is built, so a mismatch throws to the caller and no
		// dialog is shown.
		if(params.length != values.length){
			throw new IllegalArgumentException("The keys must have the same number of elements as the values");
		}
		Bundle requestData = new Bundle();
		for(int i=0; i<params.length; i++){
			requestData.putString(params[i], values[i]);
		}

		facebook_showRequestDialog(requestData);
	}

	static public void faceBook_requestFields(final String graphPath, final String fields, final int delegate) 
	{
		if(!mUSE_FACEBOOK) return; 

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				Bundle params = new Bundle();
				// The whole comma-separated list, such as "id,name,picture", goes in as one
				// "fields" parameter.
				params.putString("fields", fields);

				facebookRequestHelper(HttpMethod.GET, graphPath, params, delegate);									
			}	
		});				
	}	

	static public void facebook_postOpenGraphAction(final String objId, final String objKey, final String actionPath, final int delegate)
	{
		if(!mUSE_FACEBOOK) return;

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				Log.i("FACEBOOK","graph object id and key "+objId+" "+objKey+ " actionPath "+actionPath );
				// Create an action
				Bundle postParams = new Bundle();

				// The action carries one parameter: the object id under objKey, posted to
				// actionPath.
				postParams.putString(objKey, objId);
				facebookRequestHelper(HttpMethod.POST, actionPath, postParams, delegate);	
			}
		});
	}

	static public void facebook_postOpenGraphObject(final String objectParams, final String objectKey, final int delegate)
	{
		// Builds an Open Graph object from a JSON string and posts it with the active session; the
		// result goes to delegate through facebookRequestCallback.
		Log.i("FACEBOOK","facebook_postOpenGraphObject "+objectParams+" "+objectKey+" "+delegate);

		if(!mUSE_FACEBOOK) return; 

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Bundle bundle = new Bundle();

				JSONObject params_json = null;

				try{
					params_json = new JSONObject(objectParams);
				}catch(Exception e)
				{
					Log.e("FACEBOOK","facebook_postOpenGraphObject: parameters are not JSON "+e);
					// On bad JSON the method only logs and returns, so neither native callback
					// fires for this delegate.
					return;
				}


				Iterator<String> it = params_json.keys();
				while (it.hasNext()) 
				{
					String key = it.next();
					String value = null;

					try{
						value = params_json.getString(key);
					}catch(Exception e)
					{

					}

					bundle.putString(key, value);
				}

				String objectType = bundle.getString("type");
				String title=bundle.getString("title");
				String description=bundle.getString("description");
				String image=bundle.getString("image");


				// type, title and description also stay in the bundle, so the loop below writes
				// them again as plain properties.
				OpenGraphObject graphObject = OpenGraphObject.Factory.createForPost(objectType);

				graphObject.setTitle(title);
				graphObject.setDescription(description);
				if (image != null)
				{
					graphObject.setImageUrls(Arrays.asList(image));
					// Removed so the loop below does not also write the image as a plain string
					// property.
					bundle.remove("image"); // Specifically handled
				}

				for (String s : bundle.keySet()) 
				{
					graphObject.getData().setProperty(s, bundle.getString(s));
				}

				Log.i("FACEBOOK","graph object is "+graphObject.toString());

				Request.Callback callback = facebookRequestCallback(delegate);

				// Uses Session.getActiveSession() rather than mFB_Session, so it depends on a
				// session having been made active by a login.
				Request request = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), graphObject, callback);

				request.executeAsync();
			}
		});		
	}

	/**
	 * Shared path for the Graph calls above; it sends through mFB_Session and returns at once, and
	 * the outcome arrives later in the callback built for delegate.
	 */
	static public void facebookRequestHelper(final HttpMethod method, final String path, final Bundle params, int delegate)
	{
		Log.i("FACEBOOK","facebookRequestHelper "+path+" "+params);

		Request.Callback callback = facebookRequestCallback(delegate);

		Request request = new Request(mFB_Session, path, params, method, callback);
		request.executeAsync();
	}

	static public void facebookLoginSuccess()
	{
		// The flag is cleared on the queued thread, just before the native side hears of the
		// success.
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() 
			{
				mFB_AuthenticationRequested = false;
				MfacebookLoginComplete();
			}});
	}

	/**
	 * Builds the callback that turns an SDK Response into exactly one native call:
	 * MfacebookRequestComplete on success or MfacebookRequestFailed on error, both tagged with
	 * delegate.
	 */
	static public Request.Callback facebookRequestCallback(final int delegate)
	{
		return new Request.Callback() 
		{
			@Override
			public void onCompleted(Response response) 
			{
				Log.i("FACEBOOK","facebookRequestHelper REQUEST COMPLETE "+response);

				// Stays "" when the response has no graph object, because the exception from the
				// null chain is swallowed; a success then reports a length of 0.
				String data = "";
				try
				{
					data = response.getGraphObject().getInnerJSONObject().toString();
				}catch (Exception e) {}

				Log.i("FACEBOOK", "Facebook: request: response: " + data);

				if (response.getError() == null) 
				{
					final String _data = data;
					mGLView.queueEvent(new Runnable() 

					{
						@Override
						public void run() 
						{
							MfacebookRequestComplete(delegate, _data.getBytes().length,  _data.getBytes());			
						}});
				}
				else 
				{
					// Error fields are read on the SDK's callback thread and captured as finals,
					// so the queued runnable only passes the values along.
					final int errorCode = response.getError().getErrorCode();
					final int errorSubcode = response.getError().getSubErrorCode();
					final String errorType = response.getError().getErrorType();

					mGLView.queueEvent(new Runnable() 
					{

						@Override
						public void run() 
						{
							MfacebookRequestFailed(errorType, errorCode, errorSubcode, delegate);	
						}});
				}

			}
		};
	}

	/**
	 * Each request helper fills fixed keys; the data tag ("gift_request", "invite" or "gift")
	 * travels with the request, and frictionless is "1".
	 */
	static public void facebook_askForGift(String title, String message, String to, String objectId){
		if(!mUSE_FACEBOOK) return; 

		Bundle requestData = new Bundle();
		requestData.putString("message", message);
		requestData.putString("title", title);
		requestData.putString("to", to);
		requestData.putString("object_id", objectId);
		requestData.putString("action_type", "askfor");
		requestData.putString("frictionless", "1");
		requestData.putString("data", "gift_request");

		facebook_showRequestDialog(requestData);
	}

	static public void faceBook_invite(String title, String message, String to){
		if(!mUSE_FACEBOOK) return; 

		Bundle requestData = new Bundle();
		requestData.putString("message", message);
		requestData.putString("data", "invite");
		requestData.putString("title", title);
		requestData.putString("to", to);
		requestData.putString("frictionless", "1");

		facebook_showRequestDialog(requestData);
	}

	static public void facebook_sendGift(String title, String message, String to, String objectId){
		if(!mUSE_FACEBOOK) return; 

		Bundle requestData = new Bundle();
		requestData.putString("message", message);
		requestData.putString("title", title);
		requestData.putString("to", to);
		requestData.putString("object_id", objectId);
		requestData.putString("action_type", "send");
		requestData.putString("frictionless", "1");
		requestData.putString("data", "gift");

		facebook_showRequestDialog(requestData);
	}

	/**
	 * Shows the requests web dialog on the UI thread and reports one outcome:
	 * MfacebookWebRequestComplete with the request id and recipients, or
	 * MfacebookWebRequestFailed.
	 */
	static private void facebook_showRequestDialog(final Bundle params)
	{
		mContext.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(mContext, Session.getActiveSession(), params))
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {

							@Override
							public void onComplete(final Bundle values, final FacebookException error) {

								if (error != null) 
								{
									// Cancel and other errors reach the same native call with the
									// exception message and codes 0 and 0.
									if (error instanceof FacebookOperationCanceledException) 
									{
										mGLView.queueEvent(new Runnable() 
										{
											@Override
											public void run() 
											{
												MfacebookWebRequestFailed(error.getMessage(), 0, 0);
											}});
									} else {
										mGLView.queueEvent(new Runnable() 
										{
											@Override
											public void run() 
											{
												MfacebookWebRequestFailed(error.getMessage(), 0, 0);
											}});
									}
								} else {
									final String requestId = values.getString("request");
									// A result without a "request" id, for example when the dialog
									// closes without sending, is reported as failure with the
									// message "Error".
									if (requestId != null) 
									{
										mGLView.queueEvent(new Runnable() 
										{
											@Override
											public void run() 
											{
												final ArrayList<String> tos = new ArrayList<String>();

												for (String s : values.keySet()) 
												{
													// Every result key whose lower-case form contains
													// "to", such as "to[0]" and "to[1]", adds its value,
													// so two recipients yield "111,222".
													if(s.toLowerCase().contains("to")){
														tos.add(values.getString(s));
													}
												}
												Log.i("FACEBOOK:", TextUtils.join(",", tos));
												MfacebookWebRequestComplete(requestId, TextUtils.join(",", tos)); // Pass the string "to" ids, comma separated

											}});
									} else {
										mGLView.queueEvent(new Runnable() 
										{
											@Override
											public void run() 
											{
												MfacebookWebRequestFailed("Error", 0, 0);
											}});
									}
								}
							}
						})
						.build();
				requestsDialog.show();
			}
		});
	}

	static public void facebook_postOpenGraphImage(String params, final int delegate, byte[] data, int width, int height){
		{
			Log.i("FACEBOOK","facebook_postOpenGraphImage params: "+params+" delegate: "+delegate+" imageWidth: "+width+" imageHeight: "+height);

			// data must hold width*height*4 bytes in ARGB_8888 order, e.g. a 100x50 image needs
			// 20000 bytes. The bitmap is built before the mUSE_FACEBOOK check, so the copy happens
			// even when Facebook is off.
			final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			// copyPixelsFromBuffer reads the bytes straight into the bitmap, so their order must
			// match the bitmap's pixel layout.
			bmp.copyPixelsFromBuffer(ByteBuffer.wrap(data));   

				if(!mUSE_FACEBOOK) return; 

				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{
						Request.Callback callback = facebookRequestCallback(delegate);

						// Uploads the bitmap as a staging resource; the response JSON reaches the
						// native side through the delegate callback.
						Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(), bmp, callback).executeAsync();


					}
				});

		}
	}


	static public void facebook_postOpenGraphImageWithPath(String path, final int delegate)
	{
		Log.i("FACEBOOK","facebook_postOpenGraphImageWithPath: "+path+" delegate: "+delegate);

		// Decoding happens on the caller's thread before the mUSE_FACEBOOK check;
		// BitmapFactory.decodeFile returns null when the file can't be decoded.
		final Bitmap bmp = BitmapFactory.decodeFile(path);

			if(!mUSE_FACEBOOK) return; 

			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					Request.Callback callback = facebookRequestCallback(delegate);
					Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(), bmp, callback).executeAsync();	
				}
			});

	}




	static public void	deleteRequest(final String requestId, final int delegate) {

		if(!mUSE_FACEBOOK)
			return;

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The request id becomes the Graph path, so "12345" is deleted at "/12345" with no
				// parameters.
				String graphPath = "/" + requestId;

				facebookRequestHelper(HttpMethod.DELETE, graphPath,  null, delegate);
			}
		});
	}

	// API

	static public void faceBook_dialogWithLogin(final String action,final String params)
	{
		// The runnable runs only after a login succeeds: it reports the login to the native side,
		// then opens the feed dialog.
		faceBook_authorizeAndRun("email,user_birthday", new Runnable() {
			@Override
			public void run() {
				facebookLoginSuccess();
				faceBook_dialog(action,params);
			}
		});
	}

	static public void onCreate(Bundle savedInstanceState){
		if(!mUSE_FACEBOOK) return; 

		// Restores a session from the token cache if one exists; otherwise an unopened Session is
		// created below, so mFB_Session is non-null after this method.
		mFB_Session = Session.openActiveSessionFromCache(mContext);

		mUIHelper = new UiLifecycleHelper(mContext, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				Log.i("MCFacebook", "UiLifecycleHelper StatusCallback");
			}
		});

		if (mFB_Session == null) {// the session does not yet exist!
			Log.i("MCFacebook", "FB: Cannot open session from cache");
			mFB_Session = new Session(mContext);
		}
	}

	static public void onActivityResult(int requestCode, int responseCode, Intent data){
		if(!mUSE_FACEBOOK) return; 

		// The session handles its login result first, then the helper gets the same result; both
		// objects come from onCreate.
		mFB_Session.onActivityResult(mContext, requestCode, responseCode, data);
		mUIHelper.onActivityResult(requestCode, responseCode, data, null);
	}

	static public void onResume(){
		if(!mUSE_FACEBOOK) return; 

		// Reports app activation for the configured app id each time the activity resumes.
		AppEventsLogger.activateApp(mContext, mFacebookAPP_ID);
		Log.i("Facebook", "Tracked installation.");
	}

	public static int faceBook_isSessionValid(){
		if(!mUSE_FACEBOOK) return 0; 

		// Ints are returned because the native side reads 1 for true and 0 for false.
		return mFB_Session.isOpened() ? 1 : 0; 
	}

	static public int faceBook_hasPermission(String permission)
	{
		if(!mUSE_FACEBOOK) return 0; 

		return mFB_Session.isPermissionGranted(permission) ? 1 : 0;
	}

	public static void faceBook_authorize(final String permissions)
	{		
		faceBook_authorizeAndRun(permissions,new Runnable() {

			@Override
			public void run() {
				facebookLoginSuccess();
			}
		});
	}

	static public void faceBook_requestNewReadPermissions(final String permissions)
	{	
		// Splits "email,user_friends" into two entries; the request is sent only if the session is
		// already open, otherwise nothing is reported back.
		final String[] permissionsArray = permissions.split(",");

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				if((mFB_Session == null) || mFB_Session.getState().isOpened() == false)
					return;

				Session.NewPermissionsRequest newPermissionsRequest =  new Session.NewPermissionsRequest(mContext, Arrays.asList(permissionsArray));
				if(mFORCE_FB_WEB)
					newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
				else newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				
				mFB_Session.addCallback(new Session.StatusCallback() 
				{
					@Override
					public void call(Session session, SessionState state,
							final Exception exception) {
						// Answers this request only: later state changes belong to later requests.
						session.removeCallback(this);
						mGLView.queueEvent(new Runnable() 

						{
							@Override
							public void run() {
								boolean allGranted = true;
								for (String permission : permissionsArray) {	
									// Each requested permission must now be granted; one miss
									// reports failure. faceBook_hasPermission returns 0 when
									// mUSE_FACEBOOK is false, so that case also fails.
									int result = faceBook_hasPermission(permission);

									if (result == 0)
									{
										allGranted = false;
										break;
									}
								}

								if (allGranted && exception == null)
								{
									MfacebookLoginComplete();			
								}
								else
								{
									MfacebookLoginFailed("",0,0);
								}
							}
						});
					}
				});

				mFB_Session.requestNewReadPermissions(newPermissionsRequest);
			}
		});
	}

	static public void faceBook_reauthorizeWithPublishPermissions(final String permissions)
	{	
		if(!mUSE_FACEBOOK) return; 

		// Unlike the read variant, success is judged only by "publish_actions" below, whatever
		// permissions were asked for.
		final String[] permissionsArray = permissions.split(",");

		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				if((mFB_Session == null) || mFB_Session.getState().isOpened() == false)
					return;

				Session.NewPermissionsRequest newPermissionsRequest =  new Session.NewPermissionsRequest(mContext, Arrays.asList(permissionsArray));
				if(mFORCE_FB_WEB)
					newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
				else newPermissionsRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
				
				mFB_Session.addCallback(new Session.StatusCallback() 
				{
					@Override
					public void call(Session session, SessionState state,
							final Exception exception) {
						// Answers this request only: later state changes belong to later requests.
						session.removeCallback(this);
						mGLView.queueEvent(new Runnable() 

						{
							@Override
							public void run() {
								int result = faceBook_hasPermission("publish_actions");
								Log.i("FACEBOOK","the has permission value is "+result);
								if (result == 1 && exception == null)
								{
									Log.i("FACEBOOK","GOT PUBLISH PERMISSION ");
									MfacebookLoginComplete();			
								}
								else
								{
									MfacebookLoginFailed("",0,0);
								}
							}
						});
					}
				});

				mFB_Session.requestNewPublishPermissions(newPermissionsRequest);
			}
		});
	}

	/**
	 * Starts a login and schedules runAfterLogin 500 ms after it succeeds, either through an
	 * interactive open or through a token saved in the activity's private preferences.
	 */
	static public void faceBook_authorizeAndRun(final String permissions, final Runnable runAfterLogin)
	{
		if(!mUSE_FACEBOOK) return; 

		mFB_AuthenticationRequested  = true;
		// Any earlier session object is dropped, so each call starts from an unopened session.
		mFB_Session = new Session(mContext); 

		SharedPreferences sp = mContext.getPreferences(Activity.MODE_PRIVATE);

		String token = sp.getString("access_token", null);

		if (token == null)
		{
			// With no saved token the login is interactive: the read permissions come from the
			// comma-separated list, for example "email,user_birthday".
			final String[] permissionsArray = permissions.split(",");

			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() 
				{
					if(mFB_Session !=null && !mFB_Session.isOpened())
					{
						Session.OpenRequest openRequest =new Session.OpenRequest(mContext).setCallback(new Session.StatusCallback() {
							// callback when session changes state
							@Override
							public void call(Session session, SessionState state, Exception exception) 
							{
								// The delay is posted only while the login is still pending;
								// facebookLoginSuccess and the error path clear the flag.
								if(mFB_AuthenticationRequested && state.isOpened())
								{
									mFacebookHandler.postDelayed(runAfterLogin, 500);
								}

								if(exception!=null)
								{
									mGLView.queueEvent(new Runnable() {
										@Override
										public void run() 
										{
											mFB_AuthenticationRequested = false;

											String errorType = "";
											int errorCode = 0;
											int errorSubcode = 0;

											// No error details are extracted from the exception
											HashMap<String, Object> arguments = null;

											if(arguments != null)
											{
												try{
												errorType = (String) arguments.get("com.facebook.platform.status.ERROR_TYPE");
												String errorJson = (String) arguments.get("com.facebook.platform.status.ERROR_JSON");
												if(errorJson != null)
												{
													JSONObject args = new JSONObject(errorJson);
													errorCode = args.getInt("error_code");
													errorSubcode = args.getInt("error_subcode");
												}
												}catch(Exception _e)
												{

												}
											}

											MfacebookLoginFailed(errorType, errorCode, errorSubcode);
										}});
								}
							}
						});

						if(openRequest != null){
							// Posts made later default to being visible to friends.
							openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
							openRequest.setPermissions(Arrays.asList(permissionsArray));
							if(mFORCE_FB_WEB)
							{
								openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
							}
							else{ 
								openRequest.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
							}
							
							mFB_Session.openForRead(openRequest);
							// Made active so methods using Session.getActiveSession(), such as the
							// dialogs and uploads, use this login.
							Session.setActiveSession(mFB_Session);
						}
					}
				}
			});
		} else {
			// The saved token is cleared before it is used, so it serves only one login; commit
			// writes it at once.
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("access_token", null);
			ed.commit();
			// Only the token string is known, so expiry, permissions and other details are passed
			// as null.
			final AccessToken accessToken = AccessToken.createFromExistingAccessToken(token, null, null, null, null);
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					mFB_Session.open(accessToken, new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state, Exception exception) {

						}
					});
					Session.setActiveSession(mFB_Session);
					// Here runAfterLogin is scheduled without waiting for the open callback, which
					// is empty.
					mFacebookHandler.postDelayed(runAfterLogin, 500);

				}
			});
		}
	}

	public static void faceBook_logout(){
		if(!mUSE_FACEBOOK) return; 

		// Clears the cached token as well, so the next onCreate cannot restore this login;
		// mFB_Session stays as the closed object, so faceBook_isSessionValid then returns 0.
		mFB_Session.closeAndClearTokenInformation();
		Session.setActiveSession(null);
	}

	public static void faceBook_dialog(String action, String params)
	{
		if(!mUSE_FACEBOOK) return; 

		Log.i("FACEBOOK", "faceBook_dialog");
		Bundle bundle = new Bundle();

		// Parameters arrive as alternating keys and values joined by '#': "name#Game#caption#Hi"
		// gives two entries, and in "a#b#c" the unpaired "c" is dropped.
		String[] paramsTokenized = params.split("#");
		
		for(int i=0; i < paramsTokenized.length / 2; ++i)
		{
			bundle.putString(paramsTokenized[i*2], paramsTokenized[i*2+1]);
		}
		
		faceBook_dialog(action, bundle);
	}

	public static void faceBook_dialog(String action, final Bundle params)
	{
		mContext.runOnUiThread(new Runnable(){
			public void run()
			{
				WebDialog dialog = new WebDialog.FeedDialogBuilder(mContext, mFB_Session, params)
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) 
					{
						boolean didComplete = false;
						// A dialog result counts as shared only when it carries a post_id or
						// request id; cancel, errors and empty results all report
						// MfacebookShareCanceled.
						if (error == null) 
						{
							final String postId = values.getString("post_id");
							final String request = values.getString("request");
							if (postId != null || request != null) 
							{
								didComplete = true;
							}
						} 
						else 
							if (error instanceof FacebookOperationCanceledException) 
							{

							} 
							else 
							{
							}

						if (didComplete)
						{
							mGLView.queueEvent(new Runnable(){
								@Override
								public void run()
								{
									MfacebookShareComplete();
								}
							});
						}
						else{
							mGLView.queueEvent(new Runnable(){
								@Override
								public void run()
								{
									MfacebookShareCanceled();
								}
							});
						}

					}
				})
				.build();
				dialog.show();
			}
		}); 

	}

	public static void faceBook_dialog(String action, String[] params, String[] objects){

		if(!mUSE_FACEBOOK) return; 

		Log.i("FACEBOOK", "faceBook_dialog_withArrays");
		Bundle bundle = new Bundle();

		// Keys and values are paired by index, so objects needs at least as many elements as
		// params.
		for(int i = 0; i < params.length; i++){
			Log.i("FACEBOOK", "Paring key: " + params[i] + " with object: " + objects[i]);
			bundle.putString(params[i], objects[i]);
		}

		faceBook_dialog(action, bundle);
	}

	public static String faceBook_getAccessToken(){
		// Returns "" when Facebook is off, while the permission getters below return null.
		if(!mUSE_FACEBOOK) return ""; 

		return mFB_Session.getAccessToken();
	}


	public static String faceBook_permissions(){
		if(!mUSE_FACEBOOK) return null; 

		// Permissions are joined with commas, for example "email,public_profile", matching the
		// format the native side sends in.
		return TextUtils.join(",", mFB_Session.getPermissions());
	}

	public static String faceBook_declinedPermissions(){
		if(!mUSE_FACEBOOK) return null; 

		return TextUtils.join(",", mFB_Session.getDeclinedPermissions());
	}

	public static void faceBook_refreshPermissions()
	{
		if(!mUSE_FACEBOOK) return; 

		// Asks the session to refresh its granted and declined permissions, which the two getters
		// above read.
		mFB_Session.refreshPermissions();
	}
}
