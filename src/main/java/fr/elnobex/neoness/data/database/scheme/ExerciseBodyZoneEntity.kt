package fr.elnobex.neoness.data.database.scheme

/**
 * Links an exercise id to one body zone; equality ignores BaseEntity state.
 */
data class ExerciseBodyZoneEntity(
        val exerciseId: Int,
        val bodyZone: BodyZoneEntity
) : BaseEntity()
