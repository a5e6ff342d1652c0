/*
 * Holds an offline club row and converts it to a profiling model or a club entity.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.app.view.extension.toBoolean
import fr.elnobex.neoness.data.model.ProfilingClub

data class OfflineClubEntity(val id: Int,
                             val name: String,
                             val address: String?,
                             val city: String?,
                             val zipCode: String?,

                             val isMain: Int) {

    fun convertToModel() = ProfilingClub(id,
            address, city, name, zipCode)

    /**
     * A null address becomes an empty string; isMain is turned into a Boolean by toBoolean.
     */
    fun convertToEntityModel() = ClubEntity(id, name, address ?: "", city, zipCode, isMain.toBoolean())
}
