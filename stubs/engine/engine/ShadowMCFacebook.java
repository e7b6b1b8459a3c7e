// Stand-in for the native game engine's Facebook callbacks: records each call.
package engine;

import com.velsavio.facebook.MCFacebook;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these static bodies in place of MCFacebook's, so no real callback runs; each
 * only logs its name and arguments to NativeCalls.
 */
@Implements(MCFacebook.class)
public class ShadowMCFacebook {
    @Implementation
    protected static void MfacebookLoginComplete() {
        NativeCalls.record("MfacebookLoginComplete");
    }

    @Implementation
    protected static void MfacebookLoginFailed(String errorType, int errorCode, int errorSubcode) {
        NativeCalls.record("MfacebookLoginFailed", errorType, errorCode, errorSubcode);
    }

    @Implementation
    protected static void MfacebookShareComplete() {
        NativeCalls.record("MfacebookShareComplete");
    }

    @Implementation
    protected static void MfacebookShareCanceled() {
        NativeCalls.record("MfacebookShareCanceled");
    }

    @Implementation
    protected static void MfacebookLikeComplete() {
        NativeCalls.record("MfacebookLikeComplete");
    }

    @Implementation
    protected static void MfacebookLikeButtonPressed() {
        NativeCalls.record("MfacebookLikeButtonPressed");
    }

    @Implementation
    protected static void MfacebookRequestComplete(int delegate, int length, byte[] data) {
        NativeCalls.record("MfacebookRequestComplete", delegate, length, data);
    }

    @Implementation
    protected static void MfacebookRequestFailed(String errorType, int errorCode, int errorSubcode, int delegate) {
        NativeCalls.record("MfacebookRequestFailed", errorType, errorCode, errorSubcode, delegate);
    }

    @Implementation
    protected static void MfacebookWebRequestComplete(String requestId, String to) {
        NativeCalls.record("MfacebookWebRequestComplete", requestId, to);
    }

    @Implementation
    protected static void MfacebookWebRequestFailed(String message, int errorCode, int errorSubcode) {
        NativeCalls.record("MfacebookWebRequestFailed", message, errorCode, errorSubcode);
    }
}
