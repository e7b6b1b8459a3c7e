// Stand-in for the Facebook SDK 3.x (a sign-in service, not rebuilt). No login screen is shown and
// nothing goes to a network: a login opens the session at once with the permissions asked for, and
// its token is made from the app id and those permissions. The token and permissions are kept in
// the context's SharedPreferences, which is the cache openActiveSessionFromCache reads. Status
// callbacks are posted to the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session {
    private static final String PREFERENCES = "com.facebook.stand_in.session";
    private static Session activeSession;

    private final Context context;
    final String applicationId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;
    private String accessToken = "";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;
        private List<String> permissions = new ArrayList<String>();
        private SessionDefaultAudience audience;
        private SessionLoginBehavior loginBehavior;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
            this.audience = audience;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            this.loginBehavior = loginBehavior;
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;
        private SessionLoginBehavior loginBehavior;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            this.loginBehavior = loginBehavior;
            return this;
        }
    }

    // The app id comes from the manifest meta-data com.facebook.sdk.ApplicationId, else the package name.
    public Session(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String id = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get("com.facebook.sdk.ApplicationId") != null) {
                id = String.valueOf(metaData.get("com.facebook.sdk.ApplicationId"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // keeps the package name below
        }
        applicationId = id != null ? id : context.getPackageName();
    }

    // Opens a session from the token an earlier login stored, or returns null when none is stored.
    public static Session openActiveSessionFromCache(Context context) {
        SharedPreferences cache = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = cache.getString("token", null);
        if (token == null) {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.OPENED;
        session.accessToken = token;
        session.permissions.addAll(split(cache.getString("permissions", "")));
        setActiveSession(session);
        return session;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    // No login screen is ever started, so there is no result for the session to take.
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public SessionState getState() {
        return state;
    }

    public boolean isPermissionGranted(String permission) {
        return permissions.contains(permission);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    // Every permission asked for is granted, so none is ever declined.
    public List<String> getDeclinedPermissions() {
        return new ArrayList<String>();
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The SDK shows a login through the Facebook app or a web page and reports OPENING before
     * OPENED. Here the session moves straight to OPENED with every permission asked for, so the
     * audience and login behavior are only logged. The callback is still posted to the main
     * looper, so it runs after openForRead returns.
     */
    public void openForRead(OpenRequest request) {
        addCallback(request.callback);
        Log.i("Session", "login " + request.permissions + " audience " + request.audience
                + " behavior " + request.loginBehavior);
        List<String> asked = new ArrayList<String>();
        for (String permission : request.permissions) {
            add(asked, permission);
        }
        changeTo(SessionState.OPENED, asked);
    }

    public void open(AccessToken token, StatusCallback callback) {
        addCallback(callback);
        state = SessionState.OPENED;
        accessToken = token.token;
        permissions.clear();
        permissions.addAll(token.permissions);
        store();
        notifyCallbacks();
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        requestNewPermissions("read", request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewPermissions("publish", request);
    }

    /**
     * No permission dialog is shown, so every permission asked for is granted at once. The read
     * and publish calls differ only in the word they log, and both report OPENED_TOKEN_UPDATED
     * with a newly hashed token.
     */
    private void requestNewPermissions(String kind, NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("New permissions need an open session");
        }
        Log.i("Session", "new " + kind + " permissions " + request.permissions
                + " behavior " + request.loginBehavior);
        List<String> granted = new ArrayList<String>(permissions);
        for (String permission : request.permissions) {
            add(granted, permission);
        }
        changeTo(SessionState.OPENED_TOKEN_UPDATED, granted);
    }

    // Takes the permissions again from the stored login, if it is this session's.
    public void refreshPermissions() {
        SharedPreferences cache = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (isOpened() && accessToken.equals(cache.getString("token", null))) {
            permissions.clear();
            permissions.addAll(split(cache.getString("permissions", "")));
        }
    }

    public void closeAndClearTokenInformation() {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
        state = SessionState.CLOSED;
        accessToken = "";
        permissions.clear();
        notifyCallbacks();
    }

    // The token names the app and a hash of the sorted permissions, so the same grant gives the same token.
    private void changeTo(SessionState newState, List<String> granted) {
        List<String> sorted = new ArrayList<String>(granted);
        Collections.sort(sorted);
        state = newState;
        accessToken = applicationId + "|" + Integer.toHexString(TextUtils.join(",", sorted).hashCode());
        permissions.clear();
        permissions.addAll(granted);
        store();
        notifyCallbacks();
    }

    private void store() {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString("token", accessToken)
                .putString("permissions", TextUtils.join(",", permissions))
                .commit();
    }

    private void notifyCallbacks() {
        final SessionState reported = state;
        for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.call(Session.this, reported, null);
                }
            });
        }
    }

    private static void add(List<String> list, String permission) {
        String name = permission == null ? "" : permission.trim();
        if (!name.isEmpty() && !list.contains(name)) {
            list.add(name);
        }
    }

    private static List<String> split(String csv) {
        List<String> list = new ArrayList<String>();
        for (String permission : csv.split(",")) {
            add(list, permission);
        }
        return list;
    }
}
