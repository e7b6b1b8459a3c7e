// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): the error a dialog reports
// when it ends without anything done (a requests dialog with nobody to send to).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
