/*
 * Runs each request off the main thread. makeRequest schedules send as an IO job. send opens the
 * connection, writes any body, reads the status and body, and turns success, or any Exception,
 * into an HttpResponse. The callback therefore gets a response object instead of a thrown
 * Exception.
 */
package com.velsavio.oneringandroid.network

import com.velsavio.oneringandroid.concurrency.scheduler.CoroutineScopeHandler
import com.velsavio.oneringandroid.concurrency.scheduler.ScheduleType
import java.io.InputStream
import java.net.HttpURLConnection

/**
 * Sends requests over HttpURLConnection on the IO scheduler and hands each response to its
 * callback there.
 */
class HttpHandler {
    enum class HttpRequestMethod {
        GET,
        POST
    }

    fun makeRequest(request: HttpRequest, onResponse: (HttpResponse) -> Unit) {
        // The callback runs on an IO dispatcher thread, not the main thread, so a caller that
        // touches views must schedule that work with MAIN itself.
        CoroutineScopeHandler.schedule(ScheduleType.IO) { onResponse(send(request)) }
    }

    private fun send(request: HttpRequest): HttpResponse {
        // A missing URI fails before any connection opens, and the response's code and content
        // stay null.
        val uri = request.uri ?: return HttpResponse(null, null, IllegalArgumentException("Request has no URI"))
        var connection: HttpURLConnection? = null
        return try {
            connection = uri.toURL().openConnection() as HttpURLConnection
            connection.requestMethod = request.requestMethod.name
            connection.connectTimeout = request.timeoutMillis
            connection.readTimeout = request.timeoutMillis
            request.httpHeader.fields.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            request.body?.let { body ->
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            }
            val code = connection.responseCode
            // HttpURLConnection's getInputStream throws for codes from 400 up, so the body for
            // those codes comes from errorStream. errorStream may be null, which leaves content
            // null.
            val stream: InputStream? = if (code < 400) connection.inputStream else connection.errorStream
            val content = stream?.use { it.readBytes().toString(Charsets.UTF_8) }
            // An empty body becomes null content, so a 204 gives code 204 with null content.
            HttpResponse(code, content?.ifEmpty { null }, null)
        } catch (e: Exception) {
            HttpResponse(null, null, e)
        } finally {
            // This runs after the response or failure is built. connection stays null when
            // building the URL or opening the connection threw, so nothing is disconnected then.
            connection?.disconnect()
        }
    }
}
