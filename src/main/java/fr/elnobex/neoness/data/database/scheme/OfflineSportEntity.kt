/*
 * Holds a sport as read for offline use, with its optional images, category and specialities, and
 * offers three mappings: to a ProfilingItem without specialities, to a ProfilingItem with them,
 * and to a SportEntity for storage. The two ProfilingItem mappings differ only in the fifth
 * argument.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.ProfilingItem

data class OfflineSportEntity(
    val id: Int,
    val name: String,
    val imageInactive: String?,
    val imageActive: String?,
    val imageInactiveId: Int? = null,
    val imageInactiveSize: Int? = null,
    val imageActiveMediaId: Int? = null,
    val imageActiveMediaSize: Int? = null,
    val category: CategoryEntity?,
    val specialities: List<String>?,
) {

    /**
     * Maps OfflineSport DB to ProfilingItem domain model
     */
    fun convertToModel(): ProfilingItem {
        // Specialities are left null here even when present; use convertToProfilingModel to keep
        // them.
        return ProfilingItem(
            id,
            name,
            imageInactive,
            imageActive,
            null,
            false,
            imageInactiveId,
            imageInactiveSize,
            imageActiveMediaId,
            imageActiveMediaSize,
        )
    }

    /**
     * Maps OfflineSport DB to SportEntity DB model
     */
    fun convertToEntityModel(): SportEntity {
        // Null image strings become empty strings, and specialities are not passed on to the
        // SportEntity.
        return SportEntity(
            id = id,
            name = name,
            imageInactive = imageInactive ?: "",
            imageActive = imageActive ?: "",
            imageInactiveId = imageInactiveId,
            imageInactiveSize = imageInactiveSize,
            imageActiveMediaId = imageActiveMediaId,
            imageActiveMediaSize = imageActiveMediaSize,
            category = category?.let {
                // A new CategoryEntity is built field by field, and a null category stays null.
                CategoryEntity(
                    id = it.id,
                    name = it.name,
                    color = it.color,
                    colorInt = it.colorInt
                )
            }
        )
    }

    /**
     * Maps OfflineSport DB to ProfilingItem domain model including its specialities
     */
    fun convertToProfilingModel(): ProfilingItem {
        // Same as convertToModel but passes the specialities list, which may itself be null.
        return ProfilingItem(
            id,
            name,
            imageInactive,
            imageActive,
            specialities,
            false,
            imageInactiveId,
            imageInactiveSize,
            imageActiveMediaId,
            imageActiveMediaSize,
        )
    }
}
