// Stand-in for the Helpshift SDK's Core, a support service that is not rebuilt: it refuses an
// install whose API key, domain or app id is empty or malformed, and keeps the provider, the
// install and the user it is given. It reaches no server.
package com.helpshift;

import android.app.Application;
import android.util.Log;

import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

public final class Core {
    private static final String TOKEN = "[A-Za-z0-9_\\-]+";
    private static final String DOMAIN = "[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)+";

    private static Support sProvider;
    private static Application sApplication;
    private static String sApiKey;
    private static String sDomain;
    private static String sAppId;
    private static String[] sUser;

    public static void init(Support provider) {
        sProvider = provider;
    }

    public static void install(Application application, String apiKey, String domain, String appId,
            InstallConfig config) throws InstallException {
        if (apiKey == null || !apiKey.matches(TOKEN) || domain == null || !domain.matches(DOMAIN)
                || appId == null || !appId.matches(TOKEN)) {
            throw new InstallException("bad install credentials: " + apiKey + ", " + domain + ", " + appId);
        }
        sApplication = application;
        sApiKey = apiKey;
        sDomain = domain;
        sAppId = appId;
        Log.i("Helpshift", "installed " + appId + " on " + domain);
    }

    public static void login(String userId, String name, String email) {
        sUser = new String[] {userId, name, email};
    }

    public static void setNameAndEmail(String name, String email) {
        sUser = new String[] {sUser == null ? null : sUser[0], name, email};
    }

    public static void logout() {
        sUser = null;
    }

    public static Support getProvider() {
        return sProvider;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static String getApiKey() {
        return sApiKey;
    }

    public static String getDomain() {
        return sDomain;
    }

    public static String getAppId() {
        return sAppId;
    }

    /** The user logged in, as {id, name, email}; null when none. */
    public static String[] getUser() {
        return sUser;
    }
}
