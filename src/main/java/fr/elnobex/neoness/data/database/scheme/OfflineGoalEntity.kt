/*
 * Holds a goal row keyed by id and maps it either to the ProfilingItem model or to a
 * ProfilingGoalEntity. The image ids and sizes default to null when they are not given.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.PrimaryKey
import fr.elnobex.neoness.data.model.ProfilingItem

data class OfflineGoalEntity(
    @PrimaryKey
    val id: Int,
    val name: String,
    val imageInactive: String?,
    val imageActive: String?,
    val imageInactiveId: Int? = null,
    val imageInactiveSize: Int? = null,
    val imageActiveMediaId: Int? = null,
    val imageActiveMediaSize: Int? = null
) {
    fun convertToModel(): ProfilingItem {
        return ProfilingItem(
            id = id,
            name = name,
            imageInactive = imageInactive,
            imageActive = imageActive,
            imageInactiveId = imageInactiveId,
            imageInactiveSize = imageInactiveSize,
            imageActiveMediaId = imageActiveMediaId,
            imageActiveMediaSize = imageActiveMediaSize
        )
    }

    /**
     * ProfilingGoalEntity gets an empty string wherever an image URL is null, while convertToModel
     * keeps the null.
     */
    fun convertToEntityModel(): ProfilingGoalEntity {
        return ProfilingGoalEntity(
            id = id,
            name = name,
            imageInactive = imageInactive ?: "",
            imageActive = imageActive ?: "",
            imageInactiveId = imageInactiveId,
            imageInactiveSize = imageInactiveSize,
            imageActiveMediaId = imageActiveMediaId,
            imageActiveMediaSize = imageActiveMediaSize
        )
    }
}

/**
 * Builds each item positionally and passes null and false for the two ProfilingItem parameters
 * between imageActive and imageInactiveId. convertToModel leaves those two at their defaults
 * instead. An empty list gives an empty list.
 */
fun List<OfflineGoalEntity>.toProfilingItems(): List<ProfilingItem> {
    return this.map {
        ProfilingItem(
            it.id,
            it.name,
            it.imageInactive,
            it.imageActive,
            null,
            false,
            it.imageInactiveId,
            it.imageInactiveSize,
            it.imageActiveMediaId,
            it.imageActiveMediaSize
        )
    }
}
