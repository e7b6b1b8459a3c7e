/*
 * Holds age-policy settings; every parameter has a default, so AgePolicy() is equal to DEFAULT.
 */
package com.velsavio.baconandroidsdk.model.age

data class AgePolicy(
    @JvmField val childAge: Int = DEFAULT_CHILD_AGE,
    @JvmField val adultAge: Int = DEFAULT_ADULT_AGE,
    @JvmField val cacheTTLHours: Long = DEFAULT_CACHE_TTL_HOURS,
    @JvmField val gates: List<Int> = DEFAULT_GATES,
    @JvmField val allowDecline: Boolean = false
) {
    companion object {
        const val DEFAULT_CHILD_AGE = 13
        const val DEFAULT_ADULT_AGE = 18
        /**
         * 24 hours times 30 gives 720 hours, which is thirty days.
         */
        const val DEFAULT_CACHE_TTL_HOURS = 24L * 30

        /**
         * The default gates run 13, 16, 18.
         */
        val DEFAULT_GATES: List<Int> = listOf(DEFAULT_CHILD_AGE, 16, DEFAULT_ADULT_AGE)
        val DEFAULT: AgePolicy = AgePolicy()
    }
}
