// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): who may see what the app
// posts; a login only records it.
package com.facebook;

public enum SessionDefaultAudience {
    FRIENDS
}
