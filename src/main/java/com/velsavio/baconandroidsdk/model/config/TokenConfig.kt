package com.velsavio.baconandroidsdk.model.config

/**
 * A null user token is kept as "", which validation reports as a missing token.
 */
class TokenConfig(
    val tokenSource: TokenSource,
    userToken: String?,
    val offlineTokenGeneratorConfig: OfflineTokenGeneratorConfig? = null
) {
    val userToken: String = userToken ?: ""
}
