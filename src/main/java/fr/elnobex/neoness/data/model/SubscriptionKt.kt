/*
 * Converts a subscription response into the Subscription model.
 */
@file:JvmName("SubscriptionKt")

package fr.elnobex.neoness.data.model

fun SubscriptionResponse.convertToSubscription(): Subscription {
    // The options list stays empty and customerNumber is set to 0.
    return Subscription(
        id = id,
        name = name,
        validFrom = validFrom,
        validThrough = validThrough,
        price = price,
        customerNumber = 0
    )
}
