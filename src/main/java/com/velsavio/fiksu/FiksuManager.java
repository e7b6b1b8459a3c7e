/*
 * Static wrapper that forwards tracking calls to FiksuTrackingManager through one stored Activity.
 * Init must run first: it keeps the activity and initializes the tracker with its Application. The
 * setters and upload methods pass that stored activity, which is null until Init has run, while
 * the two getters do not use it.
 */
package com.velsavio.fiksu;

import android.app.Activity;

import com.fiksu.asotracking.FiksuTrackingManager;

public class FiksuManager 
{
	private static Activity mContext;
	
	public static void Init (Activity context)
	{
		mContext = context;
		
		FiksuTrackingManager.initialize ( mContext.getApplication() );
	}
	
	public static void SetClientID (String clientId)
	{
		FiksuTrackingManager.setClientId( mContext, clientId );
	}
	
	public static String GetClientID ()
	{
		return FiksuTrackingManager.getClientId();
	}
	
	public static void SetTrackingEnabled (boolean enabled)
	{
		FiksuTrackingManager.setAppTrackingEnabled ( mContext, enabled );
	}
	
	public static boolean IsTrackingEnabled ()
	{
		return FiksuTrackingManager.isAppTrackingEnabled();
	}
	
	public static void UploadRegistrationEvent (String AccountID)
	{
		FiksuTrackingManager.uploadRegistrationEvent( mContext, AccountID );
	}
	
	public static void UploadPurchaseEvent (String AccountID, double PurchasePrice, String Currency)
	{
		FiksuTrackingManager.uploadPurchaseEvent( mContext, AccountID, PurchasePrice, Currency );
	}
	
	public static void UploadCustomEvent ()
	{
		FiksuTrackingManager.uploadCustomEvent( mContext );
	}
}
