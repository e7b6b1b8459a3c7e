package com.velsavio.baconandroidsdk.internal.api.consent

import com.velsavio.baconandroidsdk.api.ConsentListener
import com.velsavio.baconandroidsdk.model.consent.ConsentData

/**
 * Implementation for wrapping a public API [ConsentListener] with its corresponding
 * dispatcher instance.
 *
 * @see ConsentWrapper
 * @see ConsentListenerDispatcher
 */
internal class ConsentWrapperFactory(
    private val consentDataSupplier: () -> ConsentData,
    private val onSetupFinishedSuccessfully: () -> Unit
) : ConsentWrapper {
    /**
     * Every dispatcher shares this factory's supplier and setup callback. A new dispatcher is
     * created per call.
     */
    override fun transform(listener: ConsentListener?): ConsentHandler {
        return ConsentListenerDispatcher(consentDataSupplier, onSetupFinishedSuccessfully, listener)
    }
}
