/*
 * Links a profiling goal and a sport per gender, with min and max bounds.
 */
package fr.elnobex.neoness.data.database.scheme

data class GoalSportEntity(
    val id: Int,
    val profilingGoalId: Int,
    val sportId: Int,
    val gender: String,
    val specialty: String?,
    val min: Int,
    val max: Int
)
