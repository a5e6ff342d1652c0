/*
 * Pairs a body zone row with the variant id it was read for. Conversion copies the zone's id,
 * name, both images and their media ids and sizes into BodyZone, and leaves variantId behind.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.Embedded
import fr.elnobex.neoness.data.model.BodyZone

data class OfflineExerciseVariantBodyZoneEntity(
    val variantId : Int,
    @Embedded val exerciseBodyZone: BodyZoneEntity
) : BaseEntity() {
    /**
     * Returns given exercise body zone for room to DTO
     */
    fun convertToModel() : BodyZone {
        return BodyZone(
            id = this.exerciseBodyZone.id,
            name = this.exerciseBodyZone.name,
            imageInactive = this.exerciseBodyZone.imageInactive,
            imageActive = this.exerciseBodyZone.imageActive,
            imageInactiveId = this.exerciseBodyZone.imageInactiveId,
            imageInactiveSize = this.exerciseBodyZone.imageInactiveSize,
            imageActiveMediaId = this.exerciseBodyZone.imageActiveMediaId,
            imageActiveMediaSize = this.exerciseBodyZone.imageActiveMediaSize,
        )
    }
}
