// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): the error a dialog reports
// when it cannot do what it was asked.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
