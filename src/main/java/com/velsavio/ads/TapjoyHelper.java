package com.velsavio.ads;

import com.tapjoy.Tapjoy;
import com.velsavio.framework.Velsavio;

/**
 * Tapjoy serves rewarded videos through MoPub's mediation and shows them in the game activity.
 */
public class TapjoyHelper {

    static public void init() {
        Tapjoy.setActivity(Velsavio.getActivity());
    }
}
