package com.velsavio.baconandroidsdk.internal.api.deletion

import com.velsavio.baconandroidsdk.api.UserDeletionListener

internal class DefaultUserDeletionTransformer : UserDeletionTransformer {
    /**
     * Each call returns a new forwarder around the given listener.
     */
    override fun transform(t: UserDeletionListener?): UserDeletionListener = UserDeletionListenerForwarder(t)
}
