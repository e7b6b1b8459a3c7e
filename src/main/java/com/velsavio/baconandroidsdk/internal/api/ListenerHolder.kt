/*
 * Keeps the current listener in transformed form: register swaps it, unregister resets it to the
 * transform of null, and both writes share one lock.
 */
package com.velsavio.baconandroidsdk.internal.api

internal abstract class ListenerHolder<L, Wrapped>(
    private val wrapper: ListenerTransformer<L, Wrapped>,
) {
    private val lock = Any()

    var isRegistered: Boolean = false

    /**
     * Starts as the transform of null, so a Wrapped value exists before any register call.
     */
    var wrapped: Wrapped = wrapper.transform(null)

    fun register(listener: L?) {
        synchronized(lock) {
            wrapped = wrapper.transform(listener)
            isRegistered = true
        }
    }

    fun wrappedLocked(): Wrapped = synchronized(lock) { wrapped }

    fun unregister() {
        synchronized(lock) {
            isRegistered = false
            wrapped = wrapper.transform(null)
        }
    }
}
