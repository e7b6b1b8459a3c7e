// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): how a login may be shown
// (through the Facebook app or only on the web); a login only records it.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK,
    SUPPRESS_SSO
}
