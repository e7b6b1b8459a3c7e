/*
 * ListenerHolder whose input and output types are both UserDeletionListener, given
 * DefaultUserDeletionTransformer unless the caller supplies another UserDeletionTransformer.
 */
package com.velsavio.baconandroidsdk.internal.api.deletion

import com.velsavio.baconandroidsdk.api.UserDeletionListener
import com.velsavio.baconandroidsdk.internal.api.ListenerHolder

internal class UserDeletionListenerWrapper(wrapper: UserDeletionTransformer = DefaultUserDeletionTransformer()) :
    ListenerHolder<UserDeletionListener, UserDeletionListener>(wrapper)
