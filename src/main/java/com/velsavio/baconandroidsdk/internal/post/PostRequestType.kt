/*
 * Six kinds of post request, covering accepts, revokes, forgetting and TCF updates.
 */
package com.velsavio.baconandroidsdk.internal.post

enum class PostRequestType {
    ExplicitAccept,
    ExplicitRevoke,
    Forget,
    CancelForget,
    UpdateTcf,
    ImplicitAccept,
}
