/*
 * Region-dependent age rules: whether self-declaration is allowed, whether US precedence applies,
 * and which of a cached or incoming assessment to keep.
 */
package com.velsavio.baconandroidsdk.internal.age.policy

import com.velsavio.baconandroidsdk.model.age.AgeAssessment

internal interface RegionPolicy {
    fun allowsSelfDeclaration(region: String?): Boolean
    fun isUsPrecedence(region: String?): Boolean
    fun resolveAssessment(
        cached: AgeAssessment?,
        incoming: AgeAssessment,
        region: String?,
    ): AgeAssessment
}
