package com.velsavio.nativeJNI;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Signs the player in to Google Play Games: setup opens the sign-in screen for the activity, and
 * the screen's result, handed over through onActivityResult, goes to the listener.
 */
public class GooglePlayServices {
    public interface GooglePlayServicesListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private static final int RC_SIGN_IN = 9001;

    private final Activity mActivity;
    private GooglePlayServicesListener mListener;

    public GooglePlayServices(Activity activity) {
        mActivity = activity;
    }

    public void setup(GooglePlayServicesListener listener) {
        mListener = listener;
        Intent signIn = GoogleSignIn.getClient(mActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent();
        mActivity.startActivityForResult(signIn, RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        if (Auth.GoogleSignInApi.getSignInResultFromIntent(data).isSuccess()) {
            mListener.onSignInSucceeded();
        } else {
            mListener.onSignInFailed();
        }
    }
}
