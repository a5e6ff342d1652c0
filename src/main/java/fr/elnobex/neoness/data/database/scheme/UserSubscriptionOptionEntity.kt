/*
 * Pairs one user id with one subscription option entity, as a BaseEntity.
 */
package fr.elnobex.neoness.data.database.scheme

data class UserSubscriptionOptionEntity(
    val userId: Int,
    val subscriptionOption: SubscriptionOptionEntity
) : BaseEntity()
