/*
 * Turns one stored machine row into a minimal, bare or full model, and each form replaces a null
 * photo with an empty string. The caller loads the related rows and passes them in. Each row
 * converts itself through its own convertToModel, and matching their machine ids to this id is
 * left to the caller.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.Machines
import fr.elnobex.neoness.data.model.MinimalMachine

data class OfflineMachineEntity(
    val id: Int,
    val code: String,
    val name: String,
    val photo: String?,
    val clubsCount: String,
    val photoId: Int?,
    val photoSize: Int?
) {
    /**
     * Zones keep the given order; an empty list gives a machine with no zones.
     */
    fun convertToMinimalMachineModel(bodyZones: List<OfflineMachineBodyZoneEntity>): MinimalMachine {
        val bodyZonesList = bodyZones.map { it.convertToModel() }
        return MinimalMachine(id, bodyZonesList, code, name, photo ?: "", clubsCount, photoId, photoSize)
    }

    /**
     * Copies only the machine's own columns, with no related rows.
     */
    fun convertToOnlyMachineEntityModel() =
        MachineEntity(id, code, name, photo ?: "", clubsCount, photoId, photoSize)

    /**
     * Coach is the only optional relation, so a null coach stays null; the sixth Machines argument
     * is always an empty string.
     */
    fun convertToMachineModel(
        machineBodyZones: List<OfflineMachineBodyZoneEntity>,
        machineCoach: OfflineMachineCoachEntity?,
        machineClubs: List<OfflineMachineClubEntity>,
        machineGoals: List<OfflineMachineGoalEntity>,
        machineLevel: OfflineMachineLevelEntity,
        machineSport: OfflineMachineSportEntity
    ) = Machines(
        id,
        machineBodyZones.map { it.convertToModel() },
        code,
        name,
        photo ?: "",
        "",
        machineSport.convertToModel(),
        machineGoals.map { it.convertToModel() },
        machineCoach?.convertToModel(),
        machineLevel.convertToModel(),
        machineClubs.map { it.convertToModel() },
        clubsCount,
        photoId,
        photoSize
    )
}
