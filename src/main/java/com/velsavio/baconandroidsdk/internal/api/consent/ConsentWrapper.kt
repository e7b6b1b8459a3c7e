/*
 * Fixes ListenerTransformer to turn a ConsentListener into a ConsentHandler, as
 * ConsentWrapperFactory does.
 */
package com.velsavio.baconandroidsdk.internal.api.consent

import com.velsavio.baconandroidsdk.api.ConsentListener
import com.velsavio.baconandroidsdk.internal.api.ListenerTransformer

internal interface ConsentWrapper : ListenerTransformer<ConsentListener, ConsentHandler>
