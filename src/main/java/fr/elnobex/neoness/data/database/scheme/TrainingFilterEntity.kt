/*
 * Holds training filter criteria as nullable lists of clubs, zones, goals and other items, plus
 * scalar schedule, level and training type.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem

/**
 * The no-argument constructor fills every list with an empty list rather than null, sets roomId,
 * id, schedule and level to zero, and leaves name and trainingType null.
 */
data class TrainingFilterEntity(
    val roomId: Int,
    val id: Int,
    val name: String? = null,
    val clubs: List<ProfilingClub>?,
    val bodyZones: List<ProfilingItem>?,
    val goals: List<ProfilingItem>?,
    val sports: List<ProfilingItem>?,
    val machines: List<MinimalMachine>?,
    val durations: List<ProfilingItem>?,
    val places: List<ProfilingItem>?,
    val specialities: List<ProfilingItem>?,
    val activities: List<ProfilingItem>?,
    val schedule: Long?,
    val level: Int?,
    val trainingType: Int?
) {
    // Empty filter: no criteria selected
    constructor() : this(
        0, 0, null, listOf(), listOf(), listOf(), listOf(), listOf(),
        listOf(), listOf(), listOf(), listOf(), 0L, 0, null
    )
}
