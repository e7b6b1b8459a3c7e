/*
 * Maps a free-form region code to a RegionBehavior and applies it: Brazil codes forbid
 * self-declaration, selected US codes turn on US precedence, and every other code is STANDARD.
 * Each public method first trims and uppercases the region, then walks the rule list, so a null or
 * blank region resolves to STANDARD.
 */
package com.velsavio.baconandroidsdk.internal.age.policy

import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.model.age.AgeAssessment
import com.velsavio.baconandroidsdk.model.age.AgeUserStatus

internal class RegionAgePolicy : RegionPolicy {
    private data class RegionRule(
        val behavior: RegionBehavior,
        val matches: (String) -> Boolean,
    )

    // The first matching rule decides the region's behavior; unmatched regions are STANDARD.
    private val rules = listOf(
        RegionRule(RegionBehavior.STORE_ONLY, ::isBrazilRegion),
        RegionRule(RegionBehavior.US_PRECEDENCE) { region -> isUsRegion(region) },
    )
    /**
     * These are state suffixes after "US-" that opt into US precedence; other states, such as
     * "US-CA", resolve to STANDARD.
     */
    private val precedenceStates = setOf("UT", "LA")
    private val excludedStates = setOf("TX")

    override fun allowsSelfDeclaration(region: String?): Boolean {
        return when (resolveBehavior(normalizeRegion(region))) {
            RegionBehavior.STORE_ONLY -> false
            RegionBehavior.STANDARD, RegionBehavior.US_PRECEDENCE -> true
        }
    }

    override fun isUsPrecedence(region: String?): Boolean =
        resolveBehavior(normalizeRegion(region)) == RegionBehavior.US_PRECEDENCE

    /**
     * The cached assessment can win only under US precedence and only when a cached value exists.
     * For example, cached UNDER_13 with incoming UNKNOWN returns the cached value through the
     * first check, while cached UNKNOWN with any incoming status falls through to incoming.
     */
    override fun resolveAssessment(
        cached: AgeAssessment?,
        incoming: AgeAssessment,
        region: String?,
    ): AgeAssessment {
        if (resolveBehavior(normalizeRegion(region)) != RegionBehavior.US_PRECEDENCE) {
            return incoming
        }
        if (cached == null) {
            return incoming
        }
        if (cached.status == AgeUserStatus.UNDER_13 && incoming.status != AgeUserStatus.UNDER_13) {
            LogHelper.info(this, "US precedence applied: preserving under13 from cached assessment")
            return cached
        }
        if (incoming.status == AgeUserStatus.UNKNOWN && cached.status != AgeUserStatus.UNKNOWN) {
            LogHelper.info(
                this,
                "US precedence applied: ignoring incoming unknown and preserving cached known status",
            )
            return cached
        }
        return incoming
    }

    /**
     * Null becomes an empty string, which matches no rule; " us-ut " becomes "US-UT".
     */
    private fun normalizeRegion(region: String?): String = region?.trim()?.uppercase().orEmpty()

    private fun resolveBehavior(normalizedRegion: String): RegionBehavior {
        for (rule in rules) {
            if (rule.matches(normalizedRegion)) {
                return rule.behavior
            }
        }
        return RegionBehavior.STANDARD
    }

    private fun isBrazilRegion(region: String): Boolean = region == "BR" || region.startsWith("BR-")

    /**
     * "US" and a bare "US-" get precedence, as do "US-UT" and "US-LA"; "US-TX" and all other
     * states do not.
     */
    private fun isUsRegion(region: String): Boolean {
        if (region == "US") {
            return true
        }
        if (!region.startsWith("US-")) {
            return false
        }
        val state = region.substringAfter("US-")
        if (state.isBlank()) {
            return true
        }
        if (state in excludedStates) {
            return false
        }
        return state in precedenceStates
    }
}
