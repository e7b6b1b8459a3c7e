/*
 * Encodes an enum as one JSON string, handing the name conversion in both directions to the two
 * mapper functions the caller supplies.
 */
package com.velsavio.baconandroidsdk.internal.json

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal open class EnumSerializer<T : Enum<T>>(
    clazz: KClass<T>,
    val default: T,
    val serialNameToValueMapper: (serialName: String) -> T?,
    val valueToSerialNameMapper: (T) -> String,
) : KSerializer<T> {
    /**
     * The class must have a qualified name, which becomes the descriptor's serial name.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(clazz.qualifiedName!!, PrimitiveKind.STRING)

    override fun serialize(
        encoder: Encoder,
        value: T,
    ) {
        encoder.encodeString(valueToSerialNameMapper(value))
    }

    /**
     * A null from the mapper becomes default, so an unknown name never throws; a token that is not
     * a string still fails inside decodeString.
     */
    override fun deserialize(decoder: Decoder): T = serialNameToValueMapper(decoder.decodeString()) ?: default
}
