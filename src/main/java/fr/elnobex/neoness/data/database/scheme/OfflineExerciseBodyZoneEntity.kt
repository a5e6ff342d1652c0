/*
 * Wraps a body zone row with the id of its exercise and converts it into a body zone model.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.Embedded
import fr.elnobex.neoness.data.model.BodyZone

/**
 * Proxy data used by Room database
 * needed for INNERJOIN in a ONETOMANY relation
 */
data class OfflineExerciseBodyZoneEntity(val exerciseId: Int,
                                         @Embedded
                                         val exerciseBodyZone: BodyZoneEntity
) : BaseEntity() {

    /**
     * Room flattens the embedded zone's columns into this row; the model is built from them alone,
     * so exerciseId does not reach it.
     */
    fun convertToModel() = BodyZone(
            this.exerciseBodyZone.id,
            this.exerciseBodyZone.name,
            this.exerciseBodyZone.imageInactive,
            this.exerciseBodyZone.imageActive,
            this.exerciseBodyZone.imageInactiveId,
            this.exerciseBodyZone.imageInactiveSize,
            this.exerciseBodyZone.imageActiveMediaId,
            this.exerciseBodyZone.imageActiveMediaSize)
}
