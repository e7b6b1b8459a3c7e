/*
 * Decodes an error body carrying required error and message strings.
 */
package com.velsavio.baconandroidsdk.internal.model.response

import kotlinx.serialization.Serializable

@Serializable
class DeletionApiErrorDto(
    val error: String,
    val message: String,
)
