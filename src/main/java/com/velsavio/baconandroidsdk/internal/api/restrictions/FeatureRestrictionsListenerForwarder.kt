/*
 * Forwards feature-restriction results to an optional FeatureRestrictionsListener, passing each
 * one through ApiCallCoordinator.finishApiWithCallback as FEATURE_RESTRICTIONS, with true for
 * available data and false for a failure. The coordinator is called even when the wrapped listener
 * is null, and the block then does nothing.
 */
package com.velsavio.baconandroidsdk.internal.api.restrictions

import com.velsavio.baconandroidsdk.api.FeatureRestrictionsListener
import com.velsavio.baconandroidsdk.internal.api.ApiCallCoordinator
import com.velsavio.baconandroidsdk.internal.api.ApiType
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.age.FeatureRestrictionsData

internal class FeatureRestrictionsListenerForwarder(
    private val wrappedListener: FeatureRestrictionsListener?,
) : FeatureRestrictionsListener {
    override fun onFeatureRestrictionsAvailable(data: FeatureRestrictionsData) =
        ApiCallCoordinator.finishApiWithCallback(ApiType.FEATURE_RESTRICTIONS, true) {
            wrappedListener?.onFeatureRestrictionsAvailable(data)
        }

    override fun onFeatureRestrictionsFailed(failure: Failure) =
        ApiCallCoordinator.finishApiWithCallback(ApiType.FEATURE_RESTRICTIONS, false) {
            wrappedListener?.onFeatureRestrictionsFailed(failure)
        }
}
