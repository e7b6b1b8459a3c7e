/*
 * Specializes ListenerHolder to turn a ConsentListener into a ConsentHandler; here the wrapper has
 * no default.
 */
package com.velsavio.baconandroidsdk.internal.api.consent

import com.velsavio.baconandroidsdk.api.ConsentListener
import com.velsavio.baconandroidsdk.internal.api.ListenerHolder

internal class ConsentListenerWrapper(wrapper: ConsentWrapper) : ListenerHolder<ConsentListener, ConsentHandler>(wrapper)
