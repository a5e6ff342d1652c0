/*
 * Gson fills this from a JSON subscription object by the annotated keys; validity dates stay
 * unparsed strings, and an absent subscription_options leaves null.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class SubscriptionResponse(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("valid_from") val validFrom: String,
    @SerializedName("valid_through") val validThrough: String,
    @SerializedName("price") val price: Double,
    @SerializedName("subscription_options") val subscriptionOptions: List<SubscriptionOption>?,
)
