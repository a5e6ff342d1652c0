/*
 * Links a machine id to one club and converts that club into a Club model, leaving the machine id
 * out.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.app.view.extension.booleanToInt
import fr.elnobex.neoness.data.model.Club

data class OfflineMachineClubEntity(
    val machineId: Int,
    val machineClub: ClubEntity
) : BaseEntity() {
    /**
     * A null address, city or zip code becomes an empty string, and isMain goes through
     * booleanToInt.
     */
    fun convertToModel() = Club(
        machineClub.id,
        machineClub.name,
        machineClub.address ?: "",
        machineClub.city ?: "",
        machineClub.zipCode ?: "",
        machineClub.isMain.booleanToInt()
    )
}
