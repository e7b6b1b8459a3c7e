/*
 * Lists the three ways RegionAgePolicy can treat a region.
 */
package com.velsavio.baconandroidsdk.internal.age.policy

internal enum class RegionBehavior {
    STANDARD,
    STORE_ONLY,
    US_PRECEDENCE,
}
