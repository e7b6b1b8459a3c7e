package com.velsavio.baconandroidsdk.internal.token

import com.velsavio.baconandroidsdk.internal.data.repo.FileDataRepository
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.config.TokenConfig
import com.velsavio.baconandroidsdk.model.config.TokenSource

/**
 * Responsible for generating and refreshing the JWT tokens used by the bacon service.
 *
 * @property userId The user ID for which the token is generated.
 * @property tokenConfig The configuration for token generation.
 */
internal class TokenProvider(
    private val userId: String,
    private val tokenConfig: TokenConfig,
    private val offlineTokenRepo: FileDataRepository
) {
    // Lock object to handle concurrency
    private val lock = Any()
    // The offline token generator, initialized only if token source is AUTO_GENERATED
    private lateinit var offlineTokenGenerator: OfflineTokenGenerator
    // Flag to check if the token repository is initialized
    private var initialized = false

    /**
     * Gets the token for the user, either from the external config or from an internal generator,
     * depending on the token source.
     *
     * @return The token string.
     */
    fun getToken(): String = synchronized(lock) {
        // EXTERNAL returns the configured token exactly as given. Holding the lock serializes
        // cache reads, generation and saves.
        when (tokenConfig.tokenSource) {
            TokenSource.EXTERNAL -> tokenConfig.userToken
            TokenSource.AUTO_GENERATED -> getOrGenerateToken()
        }
    }

    /**
     * Gets the token for the user from the local repository or generates a new offline one
     * when no valid cached token exists.
     *
     * @return The token string.
     */
    private fun getOrGenerateToken(): String {
        // Runs under getToken's lock, so the initialized flag is never raced.
        initializeRepository()

        val offlineTokensMap = offlineTokenRepo.getValue()
        val offlineToken = offlineTokensMap[userId]

        return if (offlineToken != null && offlineToken.isValid()) {
            offlineToken.token
        } else {
            // offlineTokenGenerator is lateinit. validateConfig must have run with AUTO_GENERATED
            // and a non-null generator config first, or this throws
            // UninitializedPropertyAccessException.
            val newToken = offlineTokenGenerator.generateToken()
            // Replaces a missing or expired token, so later calls reuse this one until it expires
            offlineTokensMap[userId] = newToken
            val tokenText = newToken.token
            offlineTokenRepo.save(offlineTokensMap)
            tokenText
        }
    }

    /**
     * Refreshes the offline token repository the first time it is needed.
     */
    private fun initializeRepository() {
        if (initialized) return
        // Set before refresh, so a refresh that throws is not retried on later calls.
        initialized = true
        offlineTokenRepo.refresh()
    }

    /**
     *  Initializes the offline token generator or validates the user token from user configuration.
     *
     * @return [Failure] if any required fields are missing for the selected token source,
     *         otherwise returns null.
     */
    fun validateConfig(): Failure? = synchronized(lock) {
        when (tokenConfig.tokenSource) {
            TokenSource.EXTERNAL -> {
                if (tokenConfig.userToken.isEmpty()) {
                    Failure(Failure.FailureType.CONFIG_TOKEN_MISSING)
                } else {
                    null
                }
            }
            TokenSource.AUTO_GENERATED -> {
                val generatorConfig = tokenConfig.offlineTokenGeneratorConfig
                if (generatorConfig == null) {
                    Failure(Failure.FailureType.CONFIG_TOKEN_GEN_MISSING)
                } else {
                    // The generator is assigned before its config is checked, so it exists even
                    // when a Failure is returned.
                    offlineTokenGenerator = OfflineTokenGenerator(userId, generatorConfig)
                    offlineTokenGenerator.validateConfig()
                }
            }
        }
    }
}
