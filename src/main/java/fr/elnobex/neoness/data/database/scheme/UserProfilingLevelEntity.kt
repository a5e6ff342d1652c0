/*
 * Pairs one user id with one profiling level entity, as a BaseEntity.
 */
package fr.elnobex.neoness.data.database.scheme

data class UserProfilingLevelEntity(
    val userId: Int,
    val profilingLevel: ProfilingLevelEntity
) : BaseEntity()
