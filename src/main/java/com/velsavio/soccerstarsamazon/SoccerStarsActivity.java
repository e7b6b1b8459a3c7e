/*
 * Sets up the game activity for this store build. On creation it sets display and keyboard
 * options, then compares the stored version with the current one or checks a forced-cleanup flag,
 * and on either it prepares a task that wipes extracted resources. That task is stored in
 * inherited fields rather than run here. After that it starts the social, store, analytics,
 * purchase, push-notification and quick-action modules. Launch intents, and intents delivered
 * later through onNewIntent, are both passed to the quick-action handler.
 */
package com.velsavio.soccerstarsamazon;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.velsavio.externalappsmanager.ExternalAppsManager;
import com.velsavio.facebook.MCFacebook;
import com.velsavio.inapppurchases.MCInAppPurchases;
import com.velsavio.input.MCKeyboard;
import com.velsavio.nativeJNI.cocojava;
import com.velsavio.notifications.MCNotification;
import com.velsavio.omniata.OmniataManager;
import com.velsavio.platform.MCViewManager;
import com.velsavio.soccerstarsbase.SoccerStarsBaseActivity;
import com.velsavio.soccerstarsquickactions.SoccerStarsQuickActions;
import com.velsavio.storeview.StoreView;

import java.io.File;

public class SoccerStarsActivity extends SoccerStarsBaseActivity 
{

    private String TAG = getClass().getSimpleName();
    
    private void loadExternalModules()
    {
        // Facebook is configured through static fields, which are all set before
        // MCFacebook.onCreate is called so it sees this activity as context and view.
        MCFacebook.mUSE_FACEBOOK = true;
        MCFacebook.mContext = this;
        MCFacebook.mGLView = this;
        MCFacebook.mFacebookAPP_ID = "YOUR_FACEBOOK_APP_ID";
        MCFacebook.mFORCE_FB_WEB = true;
        MCFacebook.onCreate(null);
        ExternalAppsManager.init(this);
        StoreView.init(this);
        OmniataManager.Init(this);
        MCInAppPurchases.init(this); 
    }
    
    @Override
    protected String getFullAppURI() {
        return "market://details?id=com.velsavio.soccerstarsamazon";
    }
   
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        mHAS_RETINA = true;
        mSPINNING_ANIMATION = true;
        mINGAME_LANDSCAPE = true;
        
        // add the view manager listener to the activity
        MCViewManager.addListener(this);
        
        Intent launchIntent = getIntent();
        
        MCKeyboard.mSHOW_KEYBOARD_INPUT = true;
        MCKeyboard.mKEYBOARD_INPUT_SINGLE_LINE = true;
        MCKeyboard.mKEYBOARD_FULLSCREEN = false;
        MCKeyboard.init(this);              
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String lastVersionNumber = SharedPreferences_getString("APP_VERSION_NUMBER");
        final String currentVersionNumber = getAppVersionNumber();
        // equals is called on the current version, so a null stored value just returns false and
        // schedules cleanup, as a first launch with no saved version would.
        if(!currentVersionNumber.equals(lastVersionNumber) || SharedPreferences_getInt("FORCE_CLEANUP") == 1)
        {
            final File filesDir = getFilesDir();
            
            // filesDir and currentVersionNumber are final so the task can capture them and use
            // them whenever it later runs.
            mUpdateRunable = new Runnable()
            {
                public void run()
                {
                    Log.i(TAG, "clearing files");
                    File resourcesDir = new File(filesDir, "Contents/Resources");
                    // Creating the directory first means listFiles lists an existing directory
                    // rather than one that is missing.
                    resourcesDir.mkdirs();
                    File[] children = resourcesDir.listFiles();
                    for (File child : children)
                    {
                        if(child.isFile())
                        {
                            // delete every top-level file except the stored user defaults
                            if(child.getName().compareTo("NSUserDefaults.plist") != 0)
                            {
                                Log.i(TAG,child.getName());
                                child.delete();
                            }
                        }
                        else
                        {
                            // Subdirectories are removed whole, so only a top-level
                            // NSUserDefaults.plist survives; a file of that name inside a
                            // subdirectory is deleted.
                            cocojava.deleteDirectory(child);
                        }
                    }
                    Log.i(TAG,"files cleared");
                    // The new version is saved only after the wipe finishes, so if the task never
                    // runs, the next launch still sees a mismatch and schedules cleanup again.
                    cocojava.SharedPreferences_setString("APP_VERSION_NUMBER", currentVersionNumber);
                }
            };

            // The forced-cleanup flag is cleared as soon as the task is scheduled, not when it
            // finishes.
            SharedPreferences_setInt("FORCE_CLEANUP", 0);
            mUpdateRunableCall = true;
            
        }
        
        
        loadExternalModules();
        
        // Flurry
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        
        // ########## Android Push Notifications Integration start point ##########
        MCNotification.init(launchIntent);
        MCNotification.registerADM();
        
        SoccerStarsQuickActions.init(this);
        SoccerStarsQuickActions.handleShortcutIntent(launchIntent);
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Shortcut intents delivered to an already running activity take this path, since onCreate
        // handles only the launch intent.
        SoccerStarsQuickActions.handleShortcutIntent(intent);
    }
 
}
