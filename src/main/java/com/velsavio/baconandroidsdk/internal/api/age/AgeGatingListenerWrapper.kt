/*
 * Specializes ListenerHolder for age gating. By default its AgeGatingWrapperFactory wraps
 * listeners in AgeGatingListenerDispatcher.
 */
package com.velsavio.baconandroidsdk.internal.api.age

import com.velsavio.baconandroidsdk.api.AgeGatingListener
import com.velsavio.baconandroidsdk.internal.api.ListenerHolder

internal class AgeGatingListenerWrapper(wrapper: AgeGatingWrapper = AgeGatingWrapperFactory()) : ListenerHolder<AgeGatingListener, AgeGatingListener>(wrapper)
