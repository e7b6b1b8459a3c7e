/*
 * ListenerHolder for FeatureRestrictionsListener on both sides. Unlike the deletion holder, it
 * accepts any matching ListenerTransformer rather than only the named
 * FeatureRestrictionsTransformer, and it defaults to DefaultFeatureRestrictionsTransformer.
 */
package com.velsavio.baconandroidsdk.internal.api.restrictions

import com.velsavio.baconandroidsdk.api.FeatureRestrictionsListener
import com.velsavio.baconandroidsdk.internal.api.ListenerHolder
import com.velsavio.baconandroidsdk.internal.api.ListenerTransformer

internal class FeatureRestrictionsListenerWrapper(
    wrapper: ListenerTransformer<FeatureRestrictionsListener, FeatureRestrictionsListener> =
        DefaultFeatureRestrictionsTransformer(),
) :
    ListenerHolder<FeatureRestrictionsListener, FeatureRestrictionsListener>(wrapper)
