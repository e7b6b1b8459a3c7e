/*
 * Defines a single-method callback contract for loading feature restrictions. Success yields a
 * location string, a restriction list and an age-gating flag.
 */
package com.velsavio.baconandroidsdk.internal.age

import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.age.AgeFeatureRestriction

internal fun interface FeatureRestrictionsSource {
    fun fetch(
        onSuccess: (String, List<AgeFeatureRestriction>, Boolean) -> Unit,
        onFailure: (Failure) -> Unit,
    )
}
