// Stand-in for Google Play services' sign-in result (a sign-in service, not rebuilt): a success
// when the sign-in screen answered with an account.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {
    private final String mAccount;

    public GoogleSignInResult(String account) {
        mAccount = account;
    }

    public boolean isSuccess() {
        return mAccount != null && !mAccount.isEmpty();
    }
}
