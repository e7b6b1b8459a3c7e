package com.velsavio.madsandroidsdk.base.interfaces

import android.content.Context
import com.velsavio.madsandroidsdk.config.Configs
import com.velsavio.madsandroidsdk.parameters.AAdLoadParameters

/**
 * Waits for any pending load retry delay, arms the load timeout for this ad unit
 * and then asks the mediation network to load the ad.
 */
internal suspend fun ABaseMediationAd.loadAdInternal(loadParameters: AAdLoadParameters, context: Context) {
    delayLoadRetry(loadParameters)
    // Set only after the retry delay, so that waiting does not count against this ad unit's load
    // timeout.
    adLoadTimer = Configs.getLoadAdTimeout(adUnitId)
    mediationLoadAd(context, loadParameters)
}
