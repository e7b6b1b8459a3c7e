/*
 * Bridges a native-code owner to a MoPub interstitial ad. The constructor registers for activity
 * events and schedules creation of the interstitial on the Android UI thread, and load, show and
 * setKeywords likewise queue their work there. Ad callbacks from the library are passed on to
 * native methods together with the stored native handle and a provider name, which is found by
 * inspecting the ad objects through reflection. Teardown runs either when the native side calls
 * nativeDestroyed or when the activity is destroyed; both zero the handle, unregister the listener
 * and destroy the interstitial on the UI thread.
 */
package com.velsavio.ads;

import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.reflect.Field;

public class MoPubInterstitialWrapper extends AbstractActivityListener implements MoPubInterstitial.InterstitialAdListener
{
    private static final String TAG = MoPubInterstitialWrapper.class.getSimpleName();

    /**
     * Sent to native code in place of a provider name whenever detection fails, so the callbacks
     * never receive null.
     */
    private static final String UNKNOWN_PROVIDER = "error_unknown_provider";

    /**
     * Opaque handle that every native callback passes back; it is set to 0 once the native side is
     * destroyed.
     */
    private long nativeReference;
    /**
     * Written only inside UI-thread tasks: it stays null until the constructor's queued task runs,
     * and it is null again after teardown.
     */
    private MoPubInterstitial interstitial;

    public MoPubInterstitialWrapper(long nativeReference, final String adUnitId)
    {
        this.nativeReference = nativeReference;
        
        // Registers for activity lifecycle events so that onDestroy can release the ad when the
        // activity goes away.
        Velsavio.addListener(this);
        
        // The interstitial is built inside a UI-thread task rather than directly here, so the
        // constructor itself can be called from another thread.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                interstitial = new MoPubInterstitial(Velsavio.getActivity(), adUnitId);
                interstitial.setInterstitialAdListener(MoPubInterstitialWrapper.this);
            }
        });
    }

    /**
     * Resolves a display name for the ad network behind an interstitial by recursion. A custom
     * event is named from its class. Any other object is searched through its own declared fields
     * (not inherited ones) for one typed as a custom event or its adapter, and that field's value
     * is examined in turn. Returns null if nothing matches.
     */
    private static String findProviderName(Object object) throws Exception
    {
        String providerName = null;

        if (object instanceof CustomEventInterstitial)
        {
            // The tests run in order and the first substring found wins; for example, a class
            // named SomeGoogleInterstitial lowercases to somegoogleinterstitial and yields Google.
            // A custom event that matches none of them is reported as MoPub.
            String name = object.getClass().getSimpleName().toLowerCase();
            
            if (name.contains("chartboost"))
            {
                providerName = "Chartboost";
            }
            else if (name.contains("facebook"))
            {
                providerName = "Facebook";
            }
            else if (name.contains("google"))
            {
                providerName = "Google";
            }
            else if (name.contains("inmobi"))
            {
                providerName = "InMobi";
            }
            else if (name.contains("millennial"))
            {
                providerName = "Millennial";
            }
            else
            {
                providerName = "MoPub";
            }
        }
        else
        {
            for (Field field : object.getClass().getDeclaredFields())
            {
                // Each field is tried on its own. A failed access, or a null field value whose
                // getClass call throws in the recursive call, only skips that field.
                try
                {
                    field.setAccessible(true);
                    
                    String type = field.getType().getSimpleName();
                    
                    if ((type.equals("CustomEventInterstitial")) || (type.equals("CustomEventInterstitialAdapter")))
                    {
                        providerName = findProviderName(field.get(object));
                        
                        if (providerName != null)
                        {
                            return providerName;
                        }
                    }
                }
                catch (Exception e)
                {
                    // ignore
                }
            }
        }

        return providerName;
    }

    /**
     * Wraps the search so that any Throwable, including reflection errors, is logged and turned
     * into UNKNOWN_PROVIDER.
     */
    private static String getProviderName(MoPubInterstitial interstitial)
    {
        String providerName = null;
       
        try
        {
            providerName = findProviderName(interstitial);
        }
        catch (Throwable e)
        {
            Log.d(TAG, "Unable to find provider", e);
        }
        
        if (providerName == null)
        {
            Log.d(TAG, "Unable to find provider");

            providerName = UNKNOWN_PROVIDER;
        }
        
        return providerName;
    }

    private native void onInterstitialClicked(long nativeReference, String providerName);
    private native void onInterstitialDismissed(long nativeReference, String providerName);
    private native void onInterstitialLoadFailed(long nativeReference, String providerName);
    private native void onInterstitialLoaded(long nativeReference, String providerName);
    private native void onInterstitialShown(long nativeReference, String providerName);
    
    /**
     * Returns false before the UI-thread creation task has run and after teardown, because the
     * interstitial is null at those times.
     */
    public boolean isReady()
    {
        return interstitial != null && interstitial.isReady();
    }
    
    public void load()
    {
        // Queued to the same UI context that created the interstitial, so the call runs on the
        // thread that owns it.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                interstitial.load();
            }
        });
    }
    
    /**
     * Zeroes the handle at once, so any callback forwarded after this point carries 0. The ad
     * itself is then released on the UI thread.
     */
    public void nativeDestroyed()
    {
        nativeReference = 0;
        
        Velsavio.removeListener(this);
        
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                if (interstitial != null)
                {
                    // The listener is detached before destroy, so the interstitial holds no
                    // reference back to this wrapper.
                    interstitial.setInterstitialAdListener(null);
                    interstitial.destroy();
                    interstitial = null;
                }
            }
        });
    }
    
    @Override
    public void onDestroy()
    {
        // Activity destruction follows the same teardown path as destruction from the native side.
        nativeDestroyed();
    }
    
    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial)
    {
        onInterstitialClicked(nativeReference, getProviderName(interstitial));
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial)
    {
        onInterstitialDismissed(nativeReference, getProviderName(interstitial));
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode)
    {
        // The error code is not forwarded; native code learns only that loading failed and which
        // provider was involved.
        onInterstitialLoadFailed(nativeReference, getProviderName(interstitial));
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial)
    {
        onInterstitialLoaded(nativeReference, getProviderName(interstitial));
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial)
    {
        onInterstitialShown(nativeReference, getProviderName(interstitial));
    }
    
    public void setKeywords(final String keywords)
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                interstitial.setKeywords(keywords);
            }
        });
    }
    
    public void show()
    {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable()
        {
            @Override
            public void run()
            {
                interstitial.show();
            }
        });
    }
}
