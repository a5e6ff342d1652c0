/*
 * Holds an offline body zone whose image strings may be null, and converts it either to a
 * ProfilingItem model or to a BodyZoneEntity.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.ProfilingItem

data class OfflineBodyZoneEntity(
    val id: Int,
    val name: String,
    val imageInactive: String?,
    val imageActive: String?,
    val imageInactiveId: Int? = null,
    val imageInactiveSize: Int? = null,
    val imageActiveMediaId: Int? = null,
    val imageActiveMediaSize: Int? = null
){
    fun convertToModel(): ProfilingItem {
        // The fifth argument is always null and the sixth always false; the ids and sizes pass
        // through unchanged.
        return ProfilingItem(
            this.id,
            this.name,
            this.imageInactive,
            this.imageActive,
            null,
            false,
            this.imageInactiveId,
            this.imageInactiveSize,
            this.imageActiveMediaId,
            this.imageActiveMediaSize,
        )
    }
    fun convertToEntityModel():BodyZoneEntity{
        // Null image strings become empty strings here, while the ids and sizes are passed by
        // name.
        return BodyZoneEntity(
            id,
            name,
            imageInactive ?: "",
            imageActive ?: "",
            imageInactiveId = this.imageInactiveId,
            imageInactiveSize = this.imageInactiveSize,
            imageActiveMediaId = this.imageActiveMediaId,
            imageActiveMediaSize = this.imageActiveMediaSize)
    }
}
