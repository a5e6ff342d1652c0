/*
 * Holds one exercise variant saved offline, with its media, machine and repetition. It builds a
 * TrainingExercise from these together with the body zones the caller passes in.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.app.view.extension.toBoolean
import fr.elnobex.neoness.data.model.TrainingExercise
import fr.elnobex.neoness.data.model.TrainingRepetition

data class OfflineVariantEntity(
    val id: Int,
    val order: Int,
    val isBrake: Int,
    val picture: String?,
    val video: String?,
    val name: String,
    val machine: String?,
    val pictureId: Int?,
    val pictureSize: Int?,
    val videoId: Int?,
    val videoSize: Int?,
    val repetition: TrainingRepetitionEntity
) {

    fun convertToVariantModel(
        variantBodyZone: List<OfflineExerciseVariantBodyZoneEntity>
    ): TrainingExercise {
        val brake = isBrake.toBoolean()
        // This local shadows the repetition property, so the property has to be read through
        // this.repetition.
        val repetition = TrainingRepetition(
            unit = this.repetition.unit,
            count = this.repetition.count,
            specificity = this.repetition.specificity
        )
        val bodyZones = variantBodyZone.map { it.convertToModel() }
        // The arguments are positional, so their order must match TrainingExercise's constructor.
        // An empty list and two zeros are always passed, and order goes last.
        return TrainingExercise(
            id,
            brake,
            name,
            picture,
            video,
            machine,
            repetition,
            bodyZones,
            pictureId,
            pictureSize,
            videoId,
            videoSize,
            emptyList(),
            0,
            0,
            order
        )
    }
}
