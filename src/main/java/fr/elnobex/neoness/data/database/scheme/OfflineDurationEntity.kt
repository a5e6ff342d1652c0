/*
 * Holds an offline duration row and converts it into a profiling item, passing image names and
 * media ids and sizes through unchanged.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.ProfilingItem

data class OfflineDurationEntity(val id: Int,
                                 val name: String,
                                 val imageInactive: String?,
                                 val imageActive: String?,
                                 val imageInactiveId: Int? = null,
                                 val imageInactiveSize: Int? = null,
                                 val imageActiveMediaId: Int? = null,
                                 val imageActiveMediaSize: Int? = null,
                                 val min: Int,
                                 val max: Int) {

    /**
     * Arguments go by position: null and false fill the fifth and sixth slots, and min and max are
     * not carried into the item.
     */
    fun convertToModel() = ProfilingItem(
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
