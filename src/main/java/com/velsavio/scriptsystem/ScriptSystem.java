/*
 * Creates a random UUID as a global id held in static state and, only when the socket broker flag
 * is on, sends that id to native code on the main threading context and asks the given interface
 * to add an automation label. Calling generateGlobalId before init or triggerGlobalIdJNICall means
 * the native side receives a generated id instead of the initial value.
 */
package com.velsavio.scriptsystem;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.UUID;

public class ScriptSystem
{
    public static final String LOG_TAG = "ScriptSystem";

    /**
     * While this stays false, init does nothing at all.
     */
    protected static boolean mUSE_SOCKET_BROKER = false;

    private static String globalID = "";

    public static String generateGlobalId(){
        globalID = UUID.randomUUID().toString();
        return globalID;
    }

    public static void init(ScriptSystemInterface ssi)
    {
        if(useSocketBroker())
        {
            triggerGlobalIdJNICall();
            ssi.addAutomationLabel();
        }
    }
    

    private static native void setGlobalIdJNI(String globalId);

    public static void triggerGlobalIdJNICall(){
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable(){
            public void run(){
                // globalID is read when the queued task runs, not when it is queued, so a
                // generateGlobalId call in between changes the id that is sent.
                setGlobalIdJNI(globalID);
            }
        });
    }

    public static boolean useSocketBroker()
    {
        return mUSE_SOCKET_BROKER;
    }
}
