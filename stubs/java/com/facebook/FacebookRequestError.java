// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): why a Graph Request failed,
// in the Graph API's terms (error code, subcode, type).
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;
    private final int subErrorCode;
    private final String errorType;
    private final String errorMessage;

    FacebookRequestError(int errorCode, int subErrorCode, String errorType, String errorMessage) {
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getSubErrorCode() {
        return subErrorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return errorType + " (#" + errorCode + "/" + subErrorCode + ") " + errorMessage;
    }
}
