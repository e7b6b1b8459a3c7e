/*
 * Activity that creates a Google Play services helper when it starts, passes every activity result
 * on to it, and logs the sign-in outcome reported back through the listener interface.
 */
package com.velsavio.nativeJNI;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GooglePlayServicesActivity extends cocojava implements GooglePlayServices.GooglePlayServicesListener {
	
	public GooglePlayServices gPlay;
	
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("GooglePlayServicesActivity", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        gPlay.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity serves as both host and listener for the helper. onActivityResult relies on
        // the helper having been created here.
        gPlay = new GooglePlayServices(this);
        gPlay.setup(this);
    }



    @Override
    public void onSignInFailed() {
        Log.i("GooglePlayServicesActivity", "onSignInFailed");
    }

    @Override
    public void onSignInSucceeded() {
        Log.i("GooglePlayServicesActivity", "onSignInSucceeded");
    } 
	
	
	
 }
