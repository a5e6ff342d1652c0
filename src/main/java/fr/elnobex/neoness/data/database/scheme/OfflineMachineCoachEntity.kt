/*
 * Links a machine id to one coach and builds a Coach model from it, turning a null picture into an
 * empty string.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.Coach

data class OfflineMachineCoachEntity(
    val machineId: Int,
    val coach: CoachEntity
) : BaseEntity() {
    fun convertToModel() = Coach(
        coach.id,
        coach.name,
        coach.title,
        coach.picture ?: "",
        coach.jobTitle,
        coach.tip,
        coach.pictureId,
        coach.pictureSize
    )
}
