/*
 * Plain data holder for a set of filter criteria tagged by a type string.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem

/**
 * Every field has a default, so callers set only the criteria they need; list fields accept null
 * as well as the empty default, so readers must handle both, and schedule and level default to -1.
 */
data class FilterEntity(
    val type: String = "",
    val clubs: List<ProfilingClub>? = emptyList(),
    val bodyZones: List<ProfilingItem>? = emptyList(),
    val goals: List<ProfilingItem>? = emptyList(),
    val sports: List<ProfilingItem>? = emptyList(),
    val machines: List<MinimalMachine>? = emptyList(),
    val durations: List<ProfilingItem>? = emptyList(),
    val places: List<ProfilingItem>? = emptyList(),
    val specialities: List<ProfilingItem>? = emptyList(),
    val activities: List<ProfilingItem>? = emptyList(),
    val schedule: Long? = -1,
    val level: Int? = -1
)
