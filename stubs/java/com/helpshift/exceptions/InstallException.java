// Stand-in for the Helpshift SDK's install failure (a support service, not rebuilt).
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
