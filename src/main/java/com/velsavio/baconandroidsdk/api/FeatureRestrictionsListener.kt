/*
 * Defines the callback pair for feature restriction fetches: the data on success, or a Failure.
 */
package com.velsavio.baconandroidsdk.api

import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.age.FeatureRestrictionsData

interface FeatureRestrictionsListener {

    fun onFeatureRestrictionsAvailable(data: FeatureRestrictionsData)

    fun onFeatureRestrictionsFailed(failure: Failure)
}
