/*
 * Wires an AgeGateManager's dependencies: a repository backed by a file cache in the app's cache
 * directory, and an HTTP restrictions source built from the given ApiConfig.
 */
package com.velsavio.baconandroidsdk.internal.age

import android.content.Context
import com.velsavio.baconandroidsdk.internal.data.repo.AgeGatingRepository
import com.velsavio.baconandroidsdk.internal.http.HttpRequestFactory
import com.velsavio.baconandroidsdk.internal.storage.FileCache
import com.velsavio.baconandroidsdk.model.config.ApiConfig

internal object AgeGatingModule {
    fun registerDependencies(
        manager: AgeGateManager,
        context: Context,
        apiConfig: ApiConfig,
    ) {
        // Each call builds new instances, replacing whatever the manager held before.
        manager.repository = AgeGatingRepository(
            fileManager = FileCache(context.cacheDir),
        )
        manager.featureRestrictionsSource =
            HttpFeatureRestrictionsSource(
                HttpRequestFactory(oauthToken = "", apiConfig = apiConfig),
            )
    }
}
