/*
 * Holds a subscription as read from JSON, with its options declared outside the constructor.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class Subscription(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("valid_from") val validFrom: String,
    @SerializedName("valid_through") val validThrough: String,
    @SerializedName("price") val price: Double,
    var customerNumber: Int?
) {
    /**
     * Because it is declared in the body, copy, equals and toString ignore it; it starts out
     * empty.
     */
    @SerializedName("subscription_options") val subscriptionOptions: List<SubscriptionOption> = emptyList()
}
