/*
 * Serializes a typed value to JSON and keeps it in one file through FileCache, so subclasses get
 * save, load and clear by supplying only a file name prefix and a serializer. Exceptions from
 * serializing or writing in save, and from reading or parsing in load, are caught and logged. As a
 * result save returns normally and load returns null. Clear has no catch, so any exception from
 * deleteCachedFile passes to the caller.
 */
package com.velsavio.baconandroidsdk.internal.data.dao

import com.velsavio.baconandroidsdk.internal.json.JsonConfig
import com.velsavio.baconandroidsdk.internal.log.LogHelper
import com.velsavio.baconandroidsdk.internal.storage.FileCache
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * This class takes a typed object, serializes and saves it into a local file on the app cache.
 */
internal open class BaseCache<T : Any>(
    private val fileManager: FileCache,
    fileNamePrefix: String,
    private val serializer: KSerializer<T>,
) : Store<T> {
    /**
     * The suffix is appended to the prefix, so the prefix "post_data" yields post_data_cache.json.
     */
    private val fileName = "${fileNamePrefix}$FILE_SUFFIX"

    override fun save(data: T) {
        try {
            val value = serialize(data)
            LogHelper.verbose(this, "⬇️ Writing $fileName to app cache... ")
            fileManager.writeCachedFile(fileName, value)
            LogHelper.verbose(this, "✅ Finished saving $fileName to app cache.")
        } catch (e: Exception) {
            // Any exception here, including one thrown by writeCachedFile, is logged as a
            // serializing failure, and the call returns normally.
            LogHelper.error(this, "❌ Failed serializing data for $fileName. Error: ${e.message}")
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun load(): T? {
        // Declared outside the try so the catch block can log whatever raw text was read before
        // parsing failed.
        var json: String? = null

        return try {
            json = fileManager.readCachedFile(fileName)
            if (json != null) {
                LogHelper.verbose(this, "🎯 Found existing cache data for $fileName.")
                // A decode failure jumps to the catch, so unreadable data and a missing file both
                // yield null.
                return deserialize(json)
            }
            LogHelper.info(this, "❓ No cached data found for $fileName")
            null
        } catch (e: Exception) {
            LogHelper.error(
                this,
                "❌ Failed parsing cached data for $fileName, using default. Error: ${e.message}",
            )
            LogHelper.debug(this, "❌ Errored file data: $json")
            null
        }
    }

    override fun clear() {
        LogHelper.verbose(this, "🗑️ Deleting $fileName from app cache... ")
        fileManager.deleteCachedFile(fileName)
        LogHelper.verbose(this, "✅ Finished $fileName from app cache.")
    }

    private fun deserialize(value: String): T {
        LogHelper.verbose(this, "📦 Deserializing $fileName... ")
        val ret = JsonConfig.decodeWithDefaultJson(serializer, value)
        LogHelper.verbose(this, "✅ Finished deserializing $fileName.")
        return ret
    }

    private fun serialize(value: T): String {
        LogHelper.verbose(this, "📦 Serializing $fileName... ")
        val ret = Json.encodeToString(serializer, value)
        LogHelper.verbose(this, "✅ Finished serializing $fileName.")
        return ret
    }

    companion object {
        private const val FILE_SUFFIX = "_cache.json"
    }
}
