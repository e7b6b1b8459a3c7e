/*
 * Thin static wrappers over Helpshift's Core and Support APIs. initSDK attaches Support to Core
 * and installs the SDK with the given credentials, login and logout manage the current user, and
 * the show methods open Helpshift screens on Velsavio's current activity.
 */
package com.velsavio.helpshift;

import android.util.Log;

import com.helpshift.InstallConfig;
import com.helpshift.exceptions.InstallException;
import com.velsavio.framework.Velsavio;

public class Core 
{
    /**
     * Returns false only on InstallException; any other exception from install propagates to the
     * caller. Velsavio's activity must be available.
     */
    public static boolean initSDK(String apiKey,String domainName,String appID) {

        boolean sucessSDKInit = false;

        // Default install config with no options set.
        InstallConfig installConfig = new InstallConfig.Builder().build();

        // Core is given the Support instance before install is called.
        com.helpshift.Core.init(com.helpshift.support.Support.getInstance());
        
        try {
            com.helpshift.Core.install(Velsavio.getActivity().getApplication(), apiKey, domainName, appID, installConfig);
            sucessSDKInit = true;
        }
        catch (InstallException e) {
            Log.d("MCHelpShift", "invalid install credentials : ", e);
            sucessSDKInit = false;
        }
        
        return sucessSDKInit;
    }
    
    public static void login(String userId,String name,String email) {
        com.helpshift.Core.login(userId, name, email);
        // Name and email are applied a second time through setNameAndEmail after login.
        com.helpshift.Core.setNameAndEmail(name, email);
    }
    
    public static void logout() {
        com.helpshift.Core.logout();
    }

    public static void setSDKLanguage(String language) {
        com.helpshift.support.Support.setSDKLanguage(language);
    }

    public static void showConversation() {
        com.helpshift.support.Support.showConversation(Velsavio.getActivity());
    }

    public static void showFAQs() {
        com.helpshift.support.Support.showFAQs(Velsavio.getActivity());
    }

    public static void showAlertToRateApp(String url) {
        // The second argument is passed as null.
        com.helpshift.support.Support.showAlertToRateApp(url, null);
    }
}
