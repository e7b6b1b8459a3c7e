/*
 * Names ListenerTransformer from FeatureRestrictionsListener to FeatureRestrictionsListener, and
 * DefaultFeatureRestrictionsTransformer implements it.
 */
package com.velsavio.baconandroidsdk.internal.api.restrictions

import com.velsavio.baconandroidsdk.api.FeatureRestrictionsListener
import com.velsavio.baconandroidsdk.internal.api.ListenerTransformer

internal interface FeatureRestrictionsTransformer :
    ListenerTransformer<FeatureRestrictionsListener, FeatureRestrictionsListener>
