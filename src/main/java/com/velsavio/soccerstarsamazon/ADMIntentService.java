/*
 * Handles Amazon Device Messaging callbacks: registration events are logged, and the newest
 * registration ID is kept in a static field that other code can read or replace. A message whose
 * mc_message_type is game_message is shown as a notification that opens SoccerStarsActivity. If
 * that message also carries a type, a status flag and the request details are written to the
 * GAME_INFO shared preferences. The nested receiver hands incoming ADM intents to this service.
 */
package com.velsavio.soccerstarsamazon;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

public class ADMIntentService extends ADMMessageHandlerBase
{
	/**
	 * Static, so the ID is shared by all instances in the process; it is null until onRegistered
	 * runs or setRegistrationID sets it.
	 */
	private static String RegistrationID = null;
	
	/**
	 * The system creates the service through this no-argument constructor, which names the worker
	 * after this class.
	 */
	public ADMIntentService()
	{
        super(ADMIntentService.class.getName()); 
    }

    public ADMIntentService(String className) 
    {
        super(className);
    }
    
    @SuppressLint("NewApi")
	public void showNotification (String title, String message)
    {	
    	Context context = getApplicationContext();
    	
    	// The icon is looked up by name at run time; getIdentifier returns 0 if no drawable named
    	// icon exists.
    	int resId = context.getResources().getIdentifier("icon", "drawable", context.getPackageName());
    	
    	NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	Notification.Builder builder = new Notification.Builder(context);
    	Intent notificationIntent = new Intent(context, com.velsavio.soccerstarsamazon.SoccerStarsActivity.class);
    	// Request code 0 with the same target intent means the matching pending intent is returned
    	// again for each notification.
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
    	Notification notification = builder.setSmallIcon(resId).setContentTitle(title).setContentText(message).setContentIntent(contentIntent).setAutoCancel(true).getNotification();
    	// The fixed ID 37820 makes each new notification replace the previous one instead of
    	// stacking. Tapping it also clears it, because of setAutoCancel above.
    	notificationManager.notify(37820, notification);

    	Log.i(getClass().getSimpleName(), "showNotification: "+ title +" "+ message);
    }

    @Override
	protected void onRegistered(final String newRegistrationId)
    {
    	RegistrationID = newRegistrationId;
    	Log.i(getClass().getSimpleName(), "onRegistered: " + newRegistrationId);
    }

    @Override
	protected void onUnregistered(final String registrationId) 
    {
    	Log.i(getClass().getSimpleName(), "onUnregistered: " + registrationId);
    }

    @Override
	protected void onRegistrationError(final String errorId) 
    {
    	Log.i(getClass().getSimpleName(), "onRegistrationError: " + errorId);
    }

    @Override
	protected void onMessage(final Intent intent) 
    {
    	final Bundle bundle = intent.getExtras();
    	try
    	{
    		// A missing key or missing extras throw NullPointerException here. That exception,
    		// like any other failure in this block, is caught below and only printed, so the
    		// message is dropped.
    		if (bundle.getString( "mc_message_type" ).contentEquals("game_message"))
    		{
    			String title = bundle.getString( "title" );
    			String message = bundle.getString( "message" );

    			showNotification(title, message);
    			
    			if(bundle.containsKey("type"))
    			{
    				String type = bundle.getString("type");
    				
    				// Status 1 and the type are written first, each in its own commit. A null type
    				// then throws at the check below, after both values have already been stored.
    				SharedPreferences_setInt("GameRequestNotification_status",1);
    				SharedPreferences_setString("GameRequestNotification_type", type);
    				
    				// Only for type request_match_t are the opponent, opponent name and tier
    				// copied into preferences.
    				if(type.contentEquals("request_match_t"))
    				{
    					SharedPreferences_setString("GameRequestNotification_opponent",bundle.getString("opponent"));
    					SharedPreferences_setString("GameRequestNotification_opponentName", bundle.getString("opponent_name"));
    					SharedPreferences_setString("GameRequestNotification_tier",bundle.getString("tier"));
    				}
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
	/**
	 * Opens GAME_INFO in private mode (0), and commit writes synchronously, so the value is stored
	 * before the method returns.
	 */
	public void SharedPreferences_setInt(String key, final int value)
	{
		SharedPreferences settings = getSharedPreferences("GAME_INFO",0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
        editor.commit();
	}
	
	public void SharedPreferences_setString(String key, final String value)
	{
		SharedPreferences settings = getSharedPreferences("GAME_INFO",0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
        editor.commit();
	}
	
	public static String getRegistrationID()
	{
		return RegistrationID;
	}

	public static void setRegistrationID(String registrationID)
	{
		RegistrationID = registrationID;
	}

	/**
	 * Receiver that forwards each delivered ADM intent to ADMIntentService.
	 */
	public static class ADMReceiver extends ADMMessageReceiver 
	{
	    public ADMReceiver() 
	    {
	        super(ADMIntentService.class);
	    }
	}
}
