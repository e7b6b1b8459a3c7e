/*
 * Coordinates account deletion and consent loading for one user id behind a single lock. The setup
 * entry points build a token provider, request factories, a file cache and posting queues, and
 * store them through configure. initializeComponents derives the deletion sender, HTTP client and
 * local ForgetManager cache from whatever token provider, api config, file cache and device id
 * repo are currently stored. Deletion calls first check that state, either through
 * getSenderOrFailure or the inline check in fetchDeletionStatus. They then hand the work to the
 * queue or client and mirror a successful server answer into the local cache. Consent calls read
 * lateinit properties that only start assigns, so calling them earlier throws.
 */
package com.velsavio.baconandroidsdk.internal.api

import android.content.Context
import com.velsavio.baconandroidsdk.internal.consent.ConsentDataLoader
import com.velsavio.baconandroidsdk.internal.data.dao.OfflineTokenCache
import com.velsavio.baconandroidsdk.internal.data.dao.PostDataCache
import com.velsavio.baconandroidsdk.internal.data.repo.CachedDataRepository
import com.velsavio.baconandroidsdk.internal.data.repo.ConsentDataRepository
import com.velsavio.baconandroidsdk.internal.data.repo.DeviceIdRepository
import com.velsavio.baconandroidsdk.internal.data.repo.FileDataRepository
import com.velsavio.baconandroidsdk.internal.data.repo.ForgetManager
import com.velsavio.baconandroidsdk.internal.http.HttpRequestFactory
import com.velsavio.baconandroidsdk.internal.json.JsonConfig
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.internal.model.request.UserDeleteAgeRange
import com.velsavio.baconandroidsdk.internal.model.response.DeletionInfo
import com.velsavio.baconandroidsdk.internal.post.ConsentPostQueue
import com.velsavio.baconandroidsdk.internal.storage.FileCache
import com.velsavio.baconandroidsdk.internal.token.TokenProvider
import com.velsavio.baconandroidsdk.model.Failure
import com.velsavio.baconandroidsdk.model.config.ApiConfig
import com.velsavio.baconandroidsdk.model.config.TokenConfig
import com.velsavio.baconandroidsdk.model.consent.ConsentData
import com.velsavio.baconandroidsdk.model.consent.ConsentType
import com.velsavio.baconandroidsdk.model.forget.DeletionRequestType
import com.velsavio.baconandroidsdk.model.forget.ForgetUserResult
import com.velsavio.baconandroidsdk.model.forget.ForgetUserStatus
import com.velsavio.oneringandroid.network.HttpRequest
import com.velsavio.oneringandroid.network.HttpResponse

internal class UserDeletionManager {

    /**
     * Assigned by initConsentsHandler, or rebuilt by configure once consents are initialized;
     * fetchConsents reads it directly, so using it before start succeeds throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var consentsHandler: ConsentDataLoader
    /**
     * Set only by initConsentsHandler and cleared only by reset; clearState leaves it as is.
     */
    private var consentsInitialized = false
    /**
     * Set by configure and cleared by clearState and reset; while false, deletion calls fail with
     * CONFIG_TOKEN_MISSING.
     */
    private var initialized = false
    private var tokenProvider: TokenProvider? = null
    /**
     * Used for consent loading and set only through configure's all-or-nothing branch, whereas
     * httpClient is the factory built by initializeComponents for deletion calls.
     */
    private var requestFactory: HttpRequestFactory? = null
    private var consentDataRepo: ConsentDataRepository? = null
    /**
     * Assigned only when configure receives an api config, repo, factory and sender together;
     * clearState does not touch it.
     */
    private lateinit var consentChoiceSender: ConsentPostQueue
    /**
     * Local deletion cache, non-null only after initializeComponents has completed for a non-empty
     * user and endpoint.
     */
    private var deletionRepo: ForgetManager? = null
    private var deletionSender: ConsentPostQueue? = null
    /**
     * The empty string marks "no user"; getSenderOrFailure, fetchDeletionStatus and
     * initializeComponents all treat it as unconfigured.
     */
    private var userId: String = ""
    /**
     * clearState does not clear this, so a later initialize without an api config can still build
     * deletion components from one stored earlier by setup or start.
     */
    private var apiConfig: ApiConfig? = null
    private var fileManager: FileCache? = null
    private var httpClient: HttpRequestFactory? = null
    private var deviceIdRepo: DeviceIdRepository? = null
    /**
     * Guards every field above; callbacks, queue resets and network calls run outside it.
     */
    private val lock = Any()

    /**
     * Fields are cleared under the lock, but the consent handler and both senders are only
     * captured there. Their own reset calls run after the lock is released. The isInitialized
     * checks are needed because reading a lateinit property that was never assigned throws.
     */
    fun reset() {
        // These locals carry the captured objects out of the synchronized block so their resets
        // can run unlocked.
        val consents: ConsentDataLoader?
        val consentsChoiceSender: ConsentPostQueue?
        val deletionsSender: ConsentPostQueue?

        synchronized(lock) {
            // setup alone sets neither flag, so the fields it stores survive a reset called before
            // initialize or start.
            if (!consentsInitialized && !initialized) {
                return
            }

            LogHelper.verbose(this, "🌀 Resetting...")

            consentsInitialized = false
            initialized = false
            tokenProvider = null
            requestFactory = null
            consentDataRepo = null
            // Captured before being nulled so the queue's own reset still runs after the lock is
            // released.
            deletionsSender = deletionSender
            deletionSender = null
            deletionRepo = null
            userId = ""
            apiConfig = null
            fileManager = null
            httpClient = null
            deviceIdRepo = null
            // consentsHandler and consentChoiceSender are only captured, not cleared; they keep
            // their values after reset.
            consents = if (::consentsHandler.isInitialized) consentsHandler else null
            consentsChoiceSender = if (::consentChoiceSender.isInitialized) consentChoiceSender else null
        }

        consents?.resetCache()
        consentsChoiceSender?.reset()
        deletionsSender?.reset()

        LogHelper.verbose(this, "✅ Finished resetting.")
    }

    /**
     * Called by initializeInternal when validation fails. It leaves apiConfig,
     * consentsInitialized, consentsHandler and consentChoiceSender in place, and drops the
     * deletion sender reference without calling its reset.
     */
    private fun clearState() {
        synchronized(lock) {
            initialized = false
            tokenProvider = null
            requestFactory = null
            httpClient = null
            consentDataRepo = null
            deletionSender = null
            deletionRepo = null
            userId = ""
            fileManager = null
            deviceIdRepo = null
        }
    }

    private fun configure(
        userId: String,
        apiConfig: ApiConfig?,
        tokenProvider: TokenProvider,
        fileManager: FileCache,
        deviceIdRepo: DeviceIdRepository,
        requestFactory: HttpRequestFactory? = null,
        consentDataRepo: ConsentDataRepository? = null,
        consentChoiceSender: ConsentPostQueue? = null,
    ) {
        synchronized(lock) {
            this.tokenProvider = tokenProvider
            this.userId = userId
            this.fileManager = fileManager
            this.deviceIdRepo = deviceIdRepo
            this.initialized = true

            // A null argument keeps any config already stored, for example one from setup.
            apiConfig?.let { this.apiConfig = it }
            // The consent request factory, repo and sender are stored only as a set. On the
            // initialize path all three are null, so values from an earlier start remain.
            if (
                apiConfig != null &&
                requestFactory != null &&
                consentDataRepo != null &&
                consentChoiceSender != null
            ) {
                this.requestFactory = requestFactory
                this.consentDataRepo = consentDataRepo
                this.consentChoiceSender = consentChoiceSender
            }

            // Runs with the lock already held and derives the deletion components from the values
            // just stored.
            initializeComponents()

            // Uses the arguments, not the fields. A later start for a new user rebuilds the
            // handler here, while the first start creates it afterwards in initConsentsHandler.
            if (consentsInitialized && consentDataRepo != null && requestFactory != null) {
                consentsHandler = ConsentDataLoader(
                    consentDataRepo,
                    tokenProvider,
                    requestFactory,
                    userId,
                )
            }
        }
    }

    // region Deletion Manager

    private fun getSenderOrFailure(): Pair<ConsentPostQueue?, Failure?> {
        // Checks run in a fixed order, so the first gap decides the failure. For example, if the
        // manager is initialized but userId is "", the result is CONFIG_USER_ID_EMPTY even if the
        // endpoint is empty too. Exactly one half of the pair is non-null.
        synchronized(lock) {
            if (!initialized) {
                return Pair(
                    null,
                    Failure(Failure.FailureType.CONFIG_TOKEN_MISSING),
                )
            }

            if (userId.isEmpty()) {
                return Pair(
                    null,
                    Failure(Failure.FailureType.CONFIG_USER_ID_EMPTY),
                )
            }

            val apiConfig = this.apiConfig
            if (apiConfig == null || apiConfig.endpointUrl.isEmpty()) {
                return Pair(
                    null,
                    Failure(Failure.FailureType.CONFIG_ENDPOINT_URL_EMPTY),
                )
            }

            val sender = deletionSender ?: return Pair(
                null,
                Failure(Failure.FailureType.USER_DELETION_NOT_INITIALIZED),
            )
            return Pair(sender, null)
        }
    }

    fun initialize(
        context: Context,
        userId: String,
        tokenConfig: TokenConfig,
        deviceIdRepo: DeviceIdRepository,
    ): Failure? {
        // No api config is passed, so deletion components depend on one stored by an earlier setup
        // or start, and no consent objects are built.
        return initializeInternal(context, userId, tokenConfig, apiConfig = null, deviceIdRepo)
    }

    fun start(
        context: Context,
        userId: String,
        tokenConfig: TokenConfig,
        apiConfig: ApiConfig,
        deviceIdRepo: DeviceIdRepository,
    ): Failure? {
        // initConsentsHandler runs only when initializeInternal returned null.
        return initializeInternal(context, userId, tokenConfig, apiConfig, deviceIdRepo)
            ?: initConsentsHandler()
    }

    fun setup(
        context: Context,
        apiConfig: ApiConfig,
        deviceIdRepo: DeviceIdRepository,
    ) {
        // Does not set initialized or userId, so deletion calls keep failing until initialize or
        // start runs. If one already ran, this rebuilds the deletion components with the new
        // config.
        synchronized(lock) {
            this.apiConfig = apiConfig
            this.fileManager = FileCache(context.cacheDir)
            this.deviceIdRepo = deviceIdRepo

            // The lock is held here, which is the precondition of initializeComponents.
            initializeComponents()
        }
    }

    /**
     * Callers must hold the lock; both configure and setup do.
     */
    private fun initializeComponents() {
        // If any of these four is missing, it returns early and leaves the previous httpClient,
        // deletionSender and deletionRepo untouched.
        val currentTokenProvider = this.tokenProvider ?: return
        val currentApiConfig = this.apiConfig ?: return
        val currentFileManager = this.fileManager ?: return
        val currentDeviceIdRepo = this.deviceIdRepo ?: return

        // Clearing all three makes later deletion calls report the missing piece instead of using
        // stale objects.
        if (this.userId.isEmpty() || currentApiConfig.endpointUrl.isEmpty()) {
            httpClient = null
            deletionSender = null
            deletionRepo = null
            return
        }

        val newRequestFactory = HttpRequestFactory(this.userId, currentApiConfig)
        val headersError = newRequestFactory.validate()
        if (headersError != null) {
            httpClient = null
            deletionSender = null
            deletionRepo = null
            return
        }

        val consentsRepo = ConsentDataRepository(this.userId, currentFileManager)
        val postCachedDataRepo = PostDataCache(currentFileManager)
        val postRepo = CachedDataRepository(postCachedDataRepo)
        val newDeletionSender = ConsentPostQueue(
            this.userId,
            consentsRepo,
            currentDeviceIdRepo,
            postRepo,
            currentTokenProvider,
            newRequestFactory,
        )
        // Each call starts a fresh queue before storing it. Any previous deletionSender is
        // replaced here without being reset.
        newDeletionSender.start()

        httpClient = newRequestFactory
        deletionSender = newDeletionSender
        deletionRepo = ForgetManager(this.userId, currentFileManager)
    }

    /**
     * Validates the user id, the token config and then the request headers. Any failure calls
     * clearState and returns that Failure; success returns null after configure has stored the
     * results.
     */
    private fun initializeInternal(
        context: Context,
        userId: String,
        tokenConfig: TokenConfig,
        apiConfig: ApiConfig?,
        deviceIdRepo: DeviceIdRepository,
    ): Failure? {
        if (userId.isEmpty()) {
            LogHelper.error(this, "userId must not be empty, skipping")
            clearState()
            return Failure(Failure.FailureType.CONFIG_USER_ID_EMPTY)
        }

        // These objects are built outside the lock, and only configure publishes them.
        val fileManager = FileCache(context.cacheDir)
        val offlineTokenRepo = OfflineTokenCache(fileManager)
        val tokenRepo = FileDataRepository(offlineTokenRepo)
        val newTokenProvider = TokenProvider(userId, tokenConfig, tokenRepo)

        val tokenError = newTokenProvider.validateConfig()
        if (tokenError != null) {
            clearState()
            return tokenError
        }

        // Without an api config, the header check and the consent queue are skipped entirely.
        if (apiConfig == null) {
            configure(userId, apiConfig, newTokenProvider, fileManager, deviceIdRepo)
            return null
        }

        val newRequestFactory = HttpRequestFactory(userId, apiConfig)

        val headersError = newRequestFactory.validate()
        if (headersError != null) {
            clearState()
            return headersError
        }

        val consentsRepo = ConsentDataRepository(userId, fileManager)
        val postCachedDataRepo = PostDataCache(fileManager)
        val postRepo = CachedDataRepository(postCachedDataRepo)

        val newConsentChoiceSender = ConsentPostQueue(
            userId,
            consentsRepo,
            deviceIdRepo,
            postRepo,
            newTokenProvider,
            newRequestFactory,
        )
        // The queue is already running before configure stores it.
        newConsentChoiceSender.start()

        configure(
            userId,
            apiConfig,
            newTokenProvider,
            fileManager,
            deviceIdRepo,
            newRequestFactory,
            consentsRepo,
            newConsentChoiceSender,
        )

        return null
    }

    fun checkCachedDeletion(
        onCachedDeletionFound: (ForgetUserStatus) -> Unit,
        onNotRequired: () -> Unit,
        onFailure: (failure: Failure) -> Unit,
    ) {
        // Read without the lock as a snapshot for the rest of the call.
        val cachedRepo = deletionRepo
        if (cachedRepo == null) {
            // getSenderOrFailure names the specific configuration gap. If it finds none, the
            // fallback failure USER_DELETION_NOT_INITIALIZED is used.
            val error = getSenderOrFailure().second
            onFailure(
                error
                    ?: Failure(Failure.FailureType.USER_DELETION_NOT_INITIALIZED),
            )
            return
        }

        // Read before the server call, so a failed fetch falls back to the status cached before
        // this refresh.
        val cachedStatus = cachedRepo.getStatus()

        // The server answer takes precedence, and getDeletionStatus updates or clears the cache on
        // success. On failure, a cached status is still delivered as scheduled.
        getDeletionStatus(onCachedDeletionFound, onNotRequired) { serverError ->
            handleStatusFailure(
                cachedStatus,
                onCachedDeletionFound,
                onFailure,
                serverError,
            )
        }
    }

    fun requestDeletion(
        deletionRequestType: DeletionRequestType,
        deletionAgeRange: UserDeleteAgeRange? = null,
        onSuccess: (ForgetUserResult) -> Unit,
        onFailure: (failure: Failure) -> Unit,
    ) {
        // sender is non-null whenever error is null, so the safe call below always proceeds.
        val (sender, error) = getSenderOrFailure()
        if (error != null) {
            onFailure(error)
            return
        }

        // The queue's result goes to onDeletionRequested, which records the request locally only
        // on success.
        sender?.requestDeletion(
            deletionRequestType,
            deletionAgeRange,
        ) { deletionError: Failure? ->
            onDeletionRequested(
                deletionRequestType,
                onSuccess,
                onFailure,
                deletionError,
            )
        }
    }

    fun clearCachedDeletion(
        onSuccess: () -> Unit,
        onFailure: (failure: Failure) -> Unit,
    ) {
        val (sender, error) = getSenderOrFailure()
        if (error != null) {
            onFailure(error)
            return
        }

        // A successful cancellation also clears the local cache through onDeletionCleared.
        sender?.cancelDeletion { cancellationError: Failure? ->
            onDeletionCleared(
                onSuccess,
                onFailure,
                cancellationError,
            )
        }
    }

    fun getDeletionStatus(
        onScheduled: (ForgetUserStatus) -> Unit,
        onNotScheduled: () -> Unit,
        onFailure: (failure: Failure) -> Unit,
    ) {
        // Wraps the fetch so the server answer also updates the local cache: a scheduled result is
        // stored, and a not-scheduled result clears it.
        fetchDeletionStatus(
            onScheduled = { deletionInfo: DeletionInfo ->
                cacheDeletionStatus(onScheduled, deletionInfo)
            },
            onNotScheduled = {
                clearCache(onNotScheduled)
            },
            onFailure = onFailure,
        )
    }

    internal fun sendConsentChoice(consentType: ConsentType, consentData: ConsentData) {
        // Throws if consentChoiceSender was never assigned, that is, before a start that passed an
        // api config.
        consentChoiceSender.setConsent(consentType, consentData)
    }

    private fun onDeletionRequested(
        type: DeletionRequestType,
        onSuccess: (ForgetUserResult) -> Unit,
        onFailure: (failure: Failure) -> Unit,
        deletionError: Failure?,
    ) {
        // Branches on failure codes. A null error and ALREADY_SCHEDULED both count as success,
        // differ only in the result reported, and both record the request in the local cache.
        when (deletionError?.code) {
            null -> {
                deletionRepo?.requestDeletion(type)
                onSuccess(ForgetUserResult.Success)
            }
            Failure.FailureType.HTTP_REQUEST_FORGET_ALREADY_SCHEDULED.code -> {
                deletionRepo?.requestDeletion(type)
                onSuccess(ForgetUserResult.AlreadyScheduled)
            }
            else -> deletionError?.let { onFailure(it) }
        }
    }

    fun fetchDeletionStatus(
        onScheduled: (DeletionInfo) -> Unit,
        onNotScheduled: () -> Unit,
        onFailure: (failure: Failure) -> Unit,
    ) {
        // State is snapshotted under the lock; the token lookup and network call happen outside
        // it.
        val (identifierError, provider, client) = synchronized(lock) {
            val error = when {
                !initialized -> Failure(Failure.FailureType.CONFIG_TOKEN_MISSING)
                userId.isEmpty() -> Failure(Failure.FailureType.CONFIG_USER_ID_EMPTY)
                apiConfig == null || apiConfig!!.endpointUrl.isEmpty() ->
                    Failure(Failure.FailureType.CONFIG_ENDPOINT_URL_EMPTY)
                httpClient == null ->
                    Failure(Failure.FailureType.USER_DELETION_NOT_INITIALIZED)
                else -> null
            }
            // The provider and client are read even when an error is set, but they are not used in
            // that case.
            Triple(error, tokenProvider, httpClient)
        }

        if (identifierError != null) {
            onFailure(identifierError)
            return
        }

        // A missing provider and an empty token both end as CONFIG_TOKEN_MISSING.
        val token = provider?.getToken() ?: ""
        if (token.isEmpty()) {
            onFailure(Failure(Failure.FailureType.CONFIG_TOKEN_MISSING))
            return
        }

        if (client == null) {
            onFailure(Failure(Failure.FailureType.CONFIG_ENDPOINT_URL_EMPTY))
            return
        }

        // The success callback parses the body. The error callback maps the FORGET_NOT_SCHEDULED
        // code to onNotScheduled and passes any other error to onFailure.
        client.fetchDeletionInfo(
            token,
            { req, response ->
                parseDeletionResponse(
                    onFailure,
                    onScheduled,
                    onNotScheduled,
                    req,
                    response,
                )
            },
            { error ->
                handleNotScheduledError(onNotScheduled, onFailure, error)
            },
        )
    }

    private fun onDeletionCleared(
        onSuccess: () -> Unit,
        onFailure: (failure: Failure) -> Unit,
        cancellationError: Failure?,
    ) {
        // Only a successful cancellation touches the local cache.
        if (cancellationError == null) {
            deletionRepo?.cancelDeletion()
            onSuccess()
        } else {
            onFailure(cancellationError)
        }
    }

    /**
     * Calls the same local cancelDeletion used after a successful cancellation, so
     * checkCachedDeletion has no cached status left to fall back on.
     */
    private fun clearCache(onSuccess: () -> Unit) {
        deletionRepo?.cancelDeletion()
        onSuccess()
    }

    private fun cacheDeletionStatus(
        onScheduled: (ForgetUserStatus) -> Unit,
        deletionInfo: DeletionInfo,
    ) {
        // A null ageRange becomes a null server value in the status.
        val status = ForgetUserStatus(
            deletionInfo.state,
            deletionInfo.scheduleTimeEpochSeconds,
            deletionInfo.deletionType,
            deletionInfo.ageRange?.serverValue,
            deletionInfo.platform,
        )
        deletionRepo?.setStatus(status)
        onScheduled(status)
    }

    private fun handleStatusFailure(
        cachedStatus: ForgetUserStatus?,
        onScheduled: (ForgetUserStatus) -> Unit,
        onFailure: (failure: Failure) -> Unit,
        serverError: Failure,
    ) {
        // A cached status takes precedence over the server error.
        if (cachedStatus != null) {
            onScheduled(cachedStatus)
            return
        }
        onFailure(serverError)
    }

    private fun parseDeletionResponse(
        onFailure: (Failure) -> Unit,
        onScheduled: (DeletionInfo) -> Unit,
        onNotScheduled: () -> Unit,
        req: HttpRequest,
        response: HttpResponse,
    ) {
        val httpResponseBody = response.content

        if (httpResponseBody == null) {
            LogHelper.error(
                this,
                "❌ GET request returned no response body (url ${req.uri?.toString()})",
            )
            onFailure(Failure(Failure.FailureType.HTTP_CLIENT_MISSING_RESPONSE_BODY))
            return
        }

        LogHelper.verbose(this, "📦 Deserializing HTTP request...")

        // The body is decoded as a map keyed by strings, and only the "di" entry is read.
        val parsedBody: Map<String, DeletionInfo>
        try {
            // Any exception thrown while decoding, such as one from malformed JSON, is turned into
            // a deserialization Failure.
            parsedBody = JsonConfig.json.decodeFromString<HashMap<String, DeletionInfo>>(httpResponseBody)
        } catch (e: Exception) {
            LogHelper.error(this, "❌ Error deserializing HTTP request: ${e.message}")
            onFailure(Failure.fromHttpResponseDeserialization(e))
            return
        }

        LogHelper.verbose(this, "✅ Deserializing HTTP request finished.")

        val deletionInfo = parsedBody["di"]

        // A valid body without that key, for example "{}", means no deletion is scheduled.
        if (deletionInfo == null) {
            onNotScheduled()
            return
        }

        // The state is only logged here; onScheduled receives the full object unchanged.
        val deletionState = deletionInfo.state.toString().lowercase()
        LogHelper.info(this, "Deletion state: $deletionState")

        onScheduled(deletionInfo)
    }

    private fun handleNotScheduledError(
        onNotScheduled: () -> Unit,
        onFailure: (Failure) -> Unit,
        error: Failure,
    ) {
        // Codes are compared, so only this one server error counts as "not scheduled" rather than
        // a failure.
        if (error.code == Failure.FailureType.HTTP_REQUEST_FORGET_NOT_SCHEDULED.code) {
            onNotScheduled()
        } else {
            onFailure(error)
        }
    }

    // endregion

    // region Consents Manager

    fun fetchConsents(
        shouldForceImmediateResponse: Boolean,
        underAgeOfConsent: Boolean = false,
        onSuccess: (ConsentData, Boolean) -> Unit,
        onFailure: (Failure) -> Unit,
    ) {
        // Throws if consentsHandler is still unassigned, that is, before start has succeeded.
        consentsHandler.loadConsentData(
            shouldForceImmediateResponse,
            underAgeOfConsent,
            onSuccess,
            onFailure,
        )
    }

    /**
     * The three fields are set only when start passed a valid api config. If any is missing, the
     * result is CONFIG_TOKEN_MISSING.
     */
    private fun initConsentsHandler(): Failure? {
        synchronized(lock) {
            val consentDataRepo = consentDataRepo
            val tokenProvider = tokenProvider
            val requestFactory = requestFactory

            if (consentDataRepo == null || tokenProvider == null || requestFactory == null) {
                return Failure(Failure.FailureType.CONFIG_TOKEN_MISSING)
            }

            consentsHandler = ConsentDataLoader(
                consentDataRepo,
                tokenProvider,
                requestFactory,
                userId,
            )

            // With this flag set, a later configure rebuilds the handler for a new user.
            consentsInitialized = true
        }

        return null
    }

    // endregion
}
