/*
 * Turns an age-gating JSON response into a list of AgeFeatureRestriction values. Each feature item
 * stores every field as a raw JsonElement, so numbers, strings, objects or nulls all decode
 * without failing. toRestrictions then picks, for each item, the first usable value among several
 * alias keys for the feature id, minimum age and account date. The helper functions do that
 * picking and skip blank, non-primitive or unparsable values.
 */
package com.velsavio.baconandroidsdk.internal.model.response

import com.velsavio.baconandroidsdk.model.age.AgeFeatureRestriction
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

@Serializable
internal data class AgeGatingResponseDto(
    val features: List<FeatureItemDto>,
    val location: String,
    @SerialName("age_gating") val ageGating: Boolean? = null,
) {
    /**
     * Every alias is optional and untyped, so an item with any mix of keys still decodes; choosing
     * between the aliases happens later, in toRestrictions.
     */
    @Serializable
    internal data class FeatureItemDto(
        @SerialName("f") val featureIdShort: JsonElement? = null,
        @SerialName("feature_id") val featureIdSnake: JsonElement? = null,
        @SerialName("featureId") val featureIdCamel: JsonElement? = null,
        val feature: JsonElement? = null,
        val id: JsonElement? = null,
        val name: JsonElement? = null,
        val code: JsonElement? = null,
        @SerialName("rule_id") val ruleId: JsonElement? = null,
        val restriction: JsonElement? = null,
        @SerialName("a") val minimumAgeShort: JsonElement? = null,
        @SerialName("minimum_age") val minimumAgeSnake: JsonElement? = null,
        @SerialName("minimumAge") val minimumAgeCamel: JsonElement? = null,
        @SerialName("min_age") val minAge: JsonElement? = null,
        val age: JsonElement? = null,
        @SerialName("required_age") val requiredAge: JsonElement? = null,
        @SerialName("age_requirement") val ageRequirement: JsonElement? = null,
        @SerialName("d") val accountDateAfterShort: JsonElement? = null,
        @SerialName("account_date_after") val accountDateAfterSnake: JsonElement? = null,
        @SerialName("accountDateAfter") val accountDateAfterCamel: JsonElement? = null,
        val accountDateAfterString: JsonElement? = null,
        @SerialName("account_since") val accountSince: JsonElement? = null,
    )

    /**
     * Items with no usable feature id are dropped, while a missing age or date becomes null in the
     * restriction.
     */
    fun toRestrictions(): List<AgeFeatureRestriction> {
        return features.mapNotNull { item ->
            val featureId = firstContent(
                item.featureIdShort,
                item.featureIdSnake,
                item.featureIdCamel,
                item.feature,
                item.id,
                item.name,
                item.code,
                item.ruleId,
                item.restriction,
            ) ?: findFeatureId(item.feature, item.restriction) ?: return@mapNotNull null
            // The earliest alias in each argument list wins, so {"f":"chat","feature_id":"x"}
            // gives the id "chat".
            AgeFeatureRestriction(
                featureId,
                firstInt(
                    item.minimumAgeShort,
                    item.minimumAgeSnake,
                    item.minimumAgeCamel,
                    item.minAge,
                    item.age,
                    item.requiredAge,
                    item.ageRequirement,
                ),
                firstContent(
                    item.accountDateAfterShort,
                    item.accountDateAfterSnake,
                    item.accountDateAfterCamel,
                    item.accountDateAfterString,
                    item.accountSince,
                ),
            )
        }
    }

    /**
     * Only primitives count: objects and arrays are skipped, JsonNull gives no content, and blank
     * strings are passed over so the next alias is tried.
     */
    private fun firstContent(vararg values: JsonElement?): String? =
        values.firstNotNullOfOrNull { value ->
            (value as? JsonPrimitive)?.contentOrNull?.takeIf { it.isNotBlank() }
        }

    private fun findFeatureId(
        vararg containers: JsonElement?,
    ): String? =
        containers
            .firstNotNullOfOrNull { container ->
                val objectContainer = container as? JsonObject
                    ?: return@firstNotNullOfOrNull null
                // This handles feature or restriction given as an object, searching these keys in
                // this order; for example, {"feature":{"id":"chat"}} gives "chat".
                listOf("f", "feature_id", "featureId", "id", "name", "code")
                    .firstNotNullOfOrNull { key -> firstContent(objectContainer[key]) }
            }

    private fun firstInt(vararg values: JsonElement?): Int? =
        values.firstNotNullOfOrNull { value ->
            val primitive = value as? JsonPrimitive ?: return@firstNotNullOfOrNull null
            // The first value that parses as an Int is used; "18.5" or "adult" fails both checks,
            // so the next alias is tried.
            primitive.intOrNull
                ?: primitive.contentOrNull?.toIntOrNull()
        }
}
