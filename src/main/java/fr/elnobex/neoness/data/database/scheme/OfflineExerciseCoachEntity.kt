package fr.elnobex.neoness.data.database.scheme

import androidx.room.Embedded
import fr.elnobex.neoness.data.model.Coach

/**
 * Proxy data used by Room database
 * needed for INNERJOIN in a ONETOMANY relation
 */
data class OfflineExerciseCoachEntity(val exerciseId: Int,
                                      @Embedded
                                      val coach: CoachEntity
) : BaseEntity() {

    /**
     * exerciseId is dropped. A null picture becomes an empty string, while the other coach fields
     * pass through unchanged.
     */
    fun convertToModel() = Coach(
            this.coach.id,
            this.coach.name,
            this.coach.title,
            this.coach.picture ?: "",
            this.coach.jobTitle,
            this.coach.tip,
            this.coach.pictureId,
            this.coach.pictureSize)
}
