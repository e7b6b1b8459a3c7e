// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt): a token the app already holds,
// with the permissions it grants, which Session.open turns into an open session.
package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AccessToken {
    final String token;
    final List<String> permissions;

    private AccessToken(String token, List<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    // The dates and the source (the caller passes null for all three) are not kept: a stand-in
    // token never expires.
    public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
            Date lastRefreshTime, Object accessTokenSource, List<String> permissions) {
        return new AccessToken(accessToken,
                permissions == null ? new ArrayList<String>() : new ArrayList<String>(permissions));
    }
}
