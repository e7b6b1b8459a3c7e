package com.velsavio.baconandroidsdk.internal.api

/**
 * Turns a public listener, or none, into the form the SDK reports to.
 */
internal interface ListenerTransformer<L, Wrapped> {
    fun transform(listener: L?): Wrapped
}
