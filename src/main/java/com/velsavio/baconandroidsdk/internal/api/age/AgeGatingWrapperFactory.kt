package com.velsavio.baconandroidsdk.internal.api.age

import com.velsavio.baconandroidsdk.api.AgeGatingListener

/**
 * Default implementation for wrapping a public API [AgeGatingListener] with its corresponding
 * dispatcher instance.
 *
 * @see AgeGatingWrapper
 * @see AgeGatingListenerDispatcher
 */
internal class AgeGatingWrapperFactory : AgeGatingWrapper {

    /**
     * Each call creates a new dispatcher, so wrapping one listener twice gives two distinct
     * dispatchers.
     */
    override fun transform(listener: AgeGatingListener?): AgeGatingListener {
        return AgeGatingListenerDispatcher(listener)
    }
}
