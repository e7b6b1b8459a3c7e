/*
 * Default transformer that turns any UserDeletionListener, even null, into a
 * UserDeletionListenerForwarder around it.
 */
package com.velsavio.baconandroidsdk.internal.api.deletion

import com.velsavio.baconandroidsdk.api.UserDeletionListener

internal class DefaultUserDeletionTransformer : UserDeletionTransformer {
    override fun transform(listener: UserDeletionListener?): UserDeletionListener = UserDeletionListenerForwarder(listener)
}
