package fr.elnobex.neoness.data.database.scheme

/**
 * Links a user id to one profiling goal; equality ignores BaseEntity state.
 */
data class ExerciseGoalEntity(
        val userId: Int,
        val exerciseGoal: ProfilingGoalEntity
) : BaseEntity()
