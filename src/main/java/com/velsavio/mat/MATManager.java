/*
 * Holds one shared MobileAppTracker built from the application context, advertiser ID and
 * conversion key. onCreate must run before any track method, since each one dereferences the field
 * and throws NullPointerException while it is still null.
 */
package com.velsavio.mat;

import android.content.Context;

import com.mobileapptracker.MobileAppTracker;

public class MATManager 
{
	public static MobileAppTracker mobileAppTracker = null;
	
	public static void onCreate(Context context, String advertiserID, String conversionKey)
	{
		mobileAppTracker = new MobileAppTracker(context.getApplicationContext(), advertiserID, conversionKey);
	}
	
	public static void trackInstall()
	{
		mobileAppTracker.trackInstall();
	}
	
	public static void trackUpdate()
	{
		mobileAppTracker.trackUpdate();
	}
	
	public static void trackPurchase (double revenueAmount, String currencyCode)
	{
		// A purchase is reported as the action named "purchase", with the given revenue and
		// currency.
		mobileAppTracker.trackAction( "purchase", revenueAmount, currencyCode );
	}
}
