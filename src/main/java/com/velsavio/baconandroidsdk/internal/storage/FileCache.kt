/*
 * Keeps string data as files inside a cache directory under the given root, and lets callers read,
 * replace or delete them by file name. Every path, the cache directory's included, comes from the
 * resolveChildFile function. Each operation catches its own exceptions and logs them, so callers
 * see only null, false or nothing.
 */
package com.velsavio.baconandroidsdk.internal.storage

import com.velsavio.baconandroidsdk.internal.log.LogHelper
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

// Builds a "bacon.sdk" dir inside the given root dir and allows to read/write/delete files in it

internal class FileCache(
    rootDir: File,
    private val resolveChildFile: (parent: File, fileName: String) -> File
) {

    /**
     * Plugs in plain File(parent, name) resolution; the primary constructor accepts any resolver
     * instead.
     */
    constructor(rootDir: File) : this(rootDir, ::resolveFile)

    companion object {
        private const val cacheDirName = "bacon.sdk"

        private fun resolveFile(parent: File, name: String): File {
            return File(parent, name)
        }
    }

    /**
     * Resolved once at construction. The directory need not exist on disk until writeCachedFile
     * creates it.
     */
    private val cacheDir = resolveChildFile(rootDir, cacheDirName)

    // region :: Read/Write/Delete

    internal fun readCachedFile(fileName: String): String? {
        // Stays null when reading throws, so callers cannot tell a failed read from an absent
        // file.
        var cachedValue: String? = null

        try {
            val cachedFile: File = resolveChildFile(cacheDir, fileName)
            // A missing path and a directory both count as having no cached value.
            if (!cachedFile.isFile) {
                return null
            }

            BufferedInputStream(FileInputStream(cachedFile)).use { inputStream ->
                cachedValue = String(inputStream.readBytes())
            }
        } catch (e: Exception) {
            LogHelper.error(this, "\u274c Failed reading cached file $fileName, error: ${e.message}")
        }

        return cachedValue
    }

    internal fun writeCachedFile(fileName: String, data: String): Boolean {
        try {
            // Delete first if file exists
            val cachedFile: File = resolveChildFile(cacheDir, fileName)
            // A file that exists but cannot be deleted stops the write with false, and its old
            // content stays in place.
            if (cachedFile.isFile && !cachedFile.delete()) {
                return false
            }

            // Create CACHE dir if required
            cacheDir.mkdirs()

            // Write new data
            BufferedOutputStream(FileOutputStream(cachedFile)).use { outputStream ->
                outputStream.write(data.toByteArray())
            }

            // Reached only after the whole byte array was written and the stream was closed by
            // use.
            return true
        } catch (e: Exception) {
            LogHelper.error(this, "\u274c Failed writing cached file $fileName, error: ${e.message}")
            return false
        }
    }

    internal fun deleteCachedFile(fileName: String) {
        try {
            val cachedFile: File = resolveChildFile(cacheDir, fileName)
            // With no regular file at the path there is nothing to delete, so the call returns
            // without logging.
            if (!cachedFile.isFile) {
                return
            }

            cachedFile.delete()
        } catch (e: Exception) {
            LogHelper.error(this, "\u274c Failed deleting cached file $fileName, error: ${e.message}")
        }
    }

    // endregion :: Read/Write/Delete

}
