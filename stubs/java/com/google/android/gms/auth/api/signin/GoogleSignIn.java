// Stand-in for Google sign-in as Play Games uses it, a sign-in service that is not rebuilt. Its
// sign-in screen is not here: the intent it gives names the screen and the access asked for, and
// whoever plays that screen answers as Android's account chooser does, RESULT_OK with the chosen
// account in AccountManager.KEY_ACCOUNT_NAME, or RESULT_CANCELED with no data.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }
}
