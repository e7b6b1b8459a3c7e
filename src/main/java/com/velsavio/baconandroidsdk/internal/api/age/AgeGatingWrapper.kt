/*
 * Fixes ListenerTransformer to turn an AgeGatingListener into another, as AgeGatingWrapperFactory
 * does.
 */
package com.velsavio.baconandroidsdk.internal.api.age

import com.velsavio.baconandroidsdk.api.AgeGatingListener
import com.velsavio.baconandroidsdk.internal.api.ListenerTransformer

internal interface AgeGatingWrapper : ListenerTransformer<AgeGatingListener, AgeGatingListener>
