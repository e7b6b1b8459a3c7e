// Stand-in for Google Play services' sign-in options (a sign-in service, not rebuilt): the access
// a sign-in asks for.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions("games");

    final String mScope;

    private GoogleSignInOptions(String scope) {
        mScope = scope;
    }
}
