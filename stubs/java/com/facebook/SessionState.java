// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): the states a Session goes
// through: made, opened by a login, opened again with a new token after more permissions, closed.
package com.facebook;

public enum SessionState {
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }
}
