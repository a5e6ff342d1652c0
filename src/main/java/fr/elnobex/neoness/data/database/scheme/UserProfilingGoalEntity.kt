/*
 * Pairs one user id with one profiling goal entity, as a BaseEntity.
 */
package fr.elnobex.neoness.data.database.scheme

data class UserProfilingGoalEntity(
    val userId: Int,
    val profilingGoal: ProfilingGoalEntity
) : BaseEntity()
