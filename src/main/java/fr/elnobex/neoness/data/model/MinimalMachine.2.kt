package fr.elnobex.neoness.data.model

import fr.elnobex.neoness.data.database.scheme.OfflineMachineBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineClubEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineCoachEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineGoalEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineLevelEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineSportEntity

/**
 * A missing club count is stored as an empty string, never null.
 */
fun List<Machines>.toOfflineMachineEntity(): List<OfflineMachineEntity> = map { machine ->
    OfflineMachineEntity(
        id = machine.id,
        code = machine.code,
        name = machine.name,
        photo = machine.photo,
        clubCount = machine.clubCount ?: "",
        photoId = machine.photoId,
        photoSize = machine.photoSize
    )
}

/**
 * Each row carries its machine id; machines with no body zones add no rows.
 */
fun List<Machines>.toOfflineMachineBodyZoneEntity(): List<OfflineMachineBodyZoneEntity> = flatMap { machine ->
    machine.bodyZones.toOfflineMachineBodyZoneEntity(machineId = machine.id)
}

fun List<Machines>.toOfflineMachineGoalEntity(): List<OfflineMachineGoalEntity> = flatMap { machine ->
    machine.goals.toOfflineMachineGoalEntity(machineId = machine.id)
}

fun List<Machines>.toOfflineMachineClubEntity(): List<OfflineMachineClubEntity> = flatMap { machine ->
    machine.club.toOfflineMachineClubEntity(machineId = machine.id)
}

/**
 * With no coach, or one that converts to null, the list stays empty; it holds at most one entry.
 */
fun Machines.toOfflineMachineCoachEntity(): List<OfflineMachineCoachEntity> = buildList {
    val coach = coach ?: return@buildList
    add(coach.toOfflineMachineCoachEntity(machineId = id) ?: return@buildList)
}

/**
 * Machines without a sport add nothing, so the result can be shorter than the input.
 */
fun List<Machines>.toOfflineMachineSportEntity(): List<OfflineMachineSportEntity> = mapNotNull { machine ->
    machine.sport?.toOfflineMachineSportEntity(machineId = machine.id)
}

fun List<Machines>.toOfflineMachineLevelEntity(): List<OfflineMachineLevelEntity> = mapNotNull { machine ->
    machine.level?.toOfflineMachineLevelEntity(machineId = machine.id)
}
