/*
 * Immutable row for a subscription option; only the description may be null.
 */
package fr.elnobex.neoness.data.database.scheme

data class SubscriptionOptionEntity(
    val id: Int,
    val name: String,
    val isActive: Boolean,
    val price: Double,
    val picture: String,
    val description: String?,
    val isHidden: Boolean,
)
