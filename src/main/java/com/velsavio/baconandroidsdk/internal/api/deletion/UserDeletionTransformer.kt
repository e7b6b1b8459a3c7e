/*
 * Narrows ListenerTransformer to UserDeletionListener in and out, so deletion holders and
 * transformers share one named type.
 */
package com.velsavio.baconandroidsdk.internal.api.deletion

import com.velsavio.baconandroidsdk.api.UserDeletionListener
import com.velsavio.baconandroidsdk.internal.api.ListenerTransformer

internal interface UserDeletionTransformer :
    ListenerTransformer<UserDeletionListener, UserDeletionListener>
