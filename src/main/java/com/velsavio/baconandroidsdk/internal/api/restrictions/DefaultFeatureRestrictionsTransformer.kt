/*
 * Default transformer that maps any FeatureRestrictionsListener, null included, to a
 * FeatureRestrictionsListenerForwarder around it, so the forwarder's coordinator calls still
 * happen.
 */
package com.velsavio.baconandroidsdk.internal.api.restrictions

import com.velsavio.baconandroidsdk.api.FeatureRestrictionsListener

internal class DefaultFeatureRestrictionsTransformer : FeatureRestrictionsTransformer {
    override fun transform(listener: FeatureRestrictionsListener?): FeatureRestrictionsListener =
        FeatureRestrictionsListenerForwarder(listener)
}
