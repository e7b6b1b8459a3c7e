package com.velsavio.baconandroidsdk.internal.json

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.serializer

/**
 * A utility object responsible for initializing and configuring JSON serialization and deserialization.
 * It centralizes JSON configuration to ensure consistent behavior across the SDK.
 */
internal object JsonConfig {

    // Property holding the configured JSON instance.
    val json : Json = Json { configureJson(this) }


    /**
     * This applies only to [json]. The default Json used by the other helpers still throws on
     * unknown keys.
     */
    private fun configureJson(builder: JsonBuilder) {
        // Configure the JSON builder to ignore unknown JSON fields during deserialization.
        builder.ignoreUnknownKeys = true
    }

    /**
     * Does nothing itself; calling it initializes this object and with it the [json] instance.
     */
    @JvmStatic
    fun warmUp() {
    }

    /**
     * Decodes a string into an object of type [T] using a specific [KSerializer] and the configured JSON parser.
     *
     * @param serializer The [KSerializer] for type [T] that know how to serialize/deserialize it.
     * @param string The JSON string to decode.
     * @return The deserialized object of type [T].
     * @throws kotlinx.serialization.SerializationException if deserialization fails.
     */
    fun <T : Any> decodeWithConfiguredJson(serializer: KSerializer<T>, string: String): T {
        // Only this path and decodeReifiedWithConfiguredJson tolerate fields the model does not
        // declare.
        return json.decodeFromString(serializer, string)
    }

    /**
    * Decodes a string into an object of type [T] using a specific [KSerializer] and default Kotlinx Serialization ``Json``.
    *
    * @param serializer The [KSerializer] for type [T] that know how to serialize/deserialize it.
    * @param string The JSON string to decode.
    * @return The deserialized object of type [T].
    * @throws kotlinx.serialization.SerializationException if deserialization fails.
    */
    fun <T: Any> decodeWithDefaultJson(serializer: KSerializer<T>, string: String): T {
        // Fails on any field not declared in the model.
        return Json.decodeFromString(serializer, string)
    }

    /**
     * Encodes an object of type [T] into a JSON string using a specific [KSerializer] and default Kotlinx Serialization ``Json``.
     *
     * @param serializer The [KSerializer] for type [T] that knows how to serialize/deserialize it.
     * @param value The object to encode.
     * @return The JSON string representation of the object.
     * @throws kotlinx.serialization.SerializationException if serialization fails.
     */
    fun <T> encodeToString(serializer: KSerializer<T>, value: T): String {
        // This uses default Json rather than [json]. ignoreUnknownKeys only affects decoding, so
        // the output is the same either way.
        return Json.encodeToString(serializer, value)
    }

    /**
     * This function uses the default JSON parser (without the custom configuration applied in [json]).
     * It may be useful for cases where you want to decode a string without applying any special configurations.
     *
     * @param string The JSON string to decode.
     * @return The deserialized object of type [T].
     * @throws [kotlinx.serialization.SerializationException] if deserialization fails.
     */
    inline fun <reified T> decodeReifiedWithDefaultJson(string: String): T {
        // The reified keyword allows the inline function to access the type information at runtime.
        return Json.decodeFromString(string)
    }

    /**
     * This function decodes a string into an object of type [T] using [json].
     * It's particularly useful when you want to use the configured JSON settings (e.g., ignoring unknown keys).
     *
     * @param string The JSON string to decode.
     * @return The deserialized object of type [T].
     * @throws kotlinx.serialization.SerializationException if deserialization fails.
     */
    inline fun <reified T> decodeReifiedWithConfiguredJson(string: String): T {
        // The serializer for T is resolved at the inline call site. A T with no serializer throws
        // there.
        return json.decodeFromString<T>(string)
    }

    /**
     * Encodes an object of type [T] into a JSON string using the reified type parameter to resolve the serializer.
     *
     * @param value The object to encode.
     * @return The JSON string representation of the object.
     * @throws kotlinx.serialization.SerializationException if serialization fails.
     */
    inline fun <reified T> encodeReified(value: T): String {
        // serializer<T>() throws SerializationException when T has no serializer, before anything
        // is encoded.
        return Json.encodeToString(serializer<T>(), value)
    }
}
