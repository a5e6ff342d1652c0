/*
 * Converts subscription options to and from per-user database entities, keeping the list order.
 */
@file:JvmName("SubscriptionOptionKt")

package fr.elnobex.neoness.data.model

import fr.elnobex.neoness.data.database.scheme.SubscriptionOptionEntity
import fr.elnobex.neoness.data.database.scheme.UserSubscriptionOptionEntity

/**
 * Every option gets the same user id; a non-zero isActive becomes true, and a null isHidden is
 * stored as false.
 */
fun List<SubscriptionOption>.toUserSubscriptionOptionEntity(userId: Int)  = map {
    UserSubscriptionOptionEntity(
        userId,
        SubscriptionOptionEntity(
            id = it.id,
            name = it.name,
            isActive = (it.isActive != 0),
            price = it.price,
            picture = it.picture,
            description = it.description,
            isHidden = it.isHidden ?: false
        )
    )
}

/**
 * Drops the user id; an isActive of 2 saved earlier comes back as 1, and a null isHidden comes
 * back as false.
 */
fun List<UserSubscriptionOptionEntity>.toSubscriptionOptions() = map {
    SubscriptionOption(
        id = it.subscriptionOption.id,
        name = it.subscriptionOption.name,
        isActive = if (it.subscriptionOption.isActive) 1 else 0,
        price = it.subscriptionOption.price,
        picture = it.subscriptionOption.picture,
        description = it.subscriptionOption.description,
        isHidden = it.subscriptionOption.isHidden
    )
}
