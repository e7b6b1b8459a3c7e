/*
 * Startup runs in this order: super.onCreate starts the game thread and registers with Velsavio,
 * then MCViewManager.init runs. onPostCreate comes after any subclass onCreate; it shows the
 * default view and, if the subclass asked for it, queues mUpdateRunable once. The static
 * preference helpers reach the GAME_INFO file through Velsavio.getActivity, so they need a
 * registered activity.
 */
package com.velsavio.nativeJNI;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.velsavio.facebook.MCFacebook;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.VelsavioAndroidActivity;
import com.velsavio.platform.MCViewManager;

import java.io.File;

/**
 * The game activity's engine side: it gives MCViewManager its main layout and display size, shows
 * the default view once the subclass has set up, runs the pending update on the game thread, keeps
 * the GAME_INFO preferences and hands activity results and resumes to MCFacebook.
 */
public class cocojava extends VelsavioAndroidActivity implements MCFacebook.QueueEvent {
    private static final String PREFERENCES = "GAME_INFO";

    protected boolean mHAS_RETINA = false;
    protected boolean mSPINNING_ANIMATION = false;
    protected boolean mINGAME_LANDSCAPE = false;

    /** Runs once on the game thread after onCreate when mUpdateRunableCall is set. */
    protected Runnable mUpdateRunable = null;
    /**
     * A subclass sets this flag and mUpdateRunable during its onCreate; onPostCreate reads both
     * afterwards.
     */
    protected boolean mUpdateRunableCall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MCViewManager.init(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        MCViewManager.showDefaultView();
        if (mUpdateRunableCall) {
            // Cleared before queueing, so this instance posts the runnable at most once.
            mUpdateRunableCall = false;
            queueEvent(ThreadingContext.GlThread, mUpdateRunable);
        }
    }

    /**
     * Satisfies MCFacebook.QueueEvent by sending that work to the game thread.
     */
    public void queueEvent(Runnable event) {
        queueEvent(ThreadingContext.GlThread, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after super, so base-class listeners have already heard onResume.
        MCFacebook.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        MCFacebook.onActivityResult(requestCode, resultCode, intent);
    }

    protected String getFullAppURI() {
        return "market://details?id=" + getPackageName();
    }

    protected void displayLowStorageMessage() {
        new AlertDialog.Builder(this)
                .setMessage("There is not enough free storage to run the game. Please free some space and start it again.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public String getAppVersionNumber() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("cocojava", "getAppVersionNumber", e);
            // An unknown package gives an empty string instead of an exception.
            return "";
        }
    }

    private static SharedPreferences preferences() {
        // Mode 0 is MODE_PRIVATE.
        return Velsavio.getActivity().getSharedPreferences(PREFERENCES, 0);
    }

    /**
     * Missing keys read as "" or 0, which cannot be told apart from a stored empty string or zero.
     */
    public static String SharedPreferences_getString(String key) {
        return preferences().getString(key, "");
    }

    public static int SharedPreferences_getInt(String key) {
        return preferences().getInt(key, 0);
    }

    public static void SharedPreferences_setString(String key, String value) {
        // commit writes synchronously on the caller's thread before it returns.
        preferences().edit().putString(key, value).commit();
    }

    public static void SharedPreferences_setInt(String key, int value) {
        preferences().edit().putInt(key, value).commit();
    }

    /**
     * Deletes depth-first, and only the final delete of the top directory decides the result. A
     * child that fails to delete leaves the directory non-empty, so the result is false. A plain
     * file has null children and is deleted directly.
     */
    public static boolean deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return directory.delete();
    }
}
