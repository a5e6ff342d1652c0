package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.app.view.extension.toBoolean
import fr.elnobex.neoness.data.model.Machine
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.Training
import fr.elnobex.neoness.data.model.TrainingStep

/**
 * Offline training entity
 */
data class OfflineTrainingEntity(
    /**
     * id
     */
    val id: Int,
    /**
     * name
     */
    val name: String,
    /**
     * difficulty
     */
    val difficulty: Int?,
    /**
     * duration
     */
    val duration: Int,
    /**
     * picture
     */
    val picture: String?,
    /**
     * speciality
     */
    val speciality: String?,
    /**
     * isUsingMachine
     */
    val isUsingMachine: Int,
    /**
     * isFavorite
     */
    val isFavorite: Int,
    /**
     * trainingPictureId
     */
    val trainingPictureId: Int?,
    /**
     * trainingPictureSize
     */
    val trainingPictureSize: Int?,
    /**
     * level
     */
    val level: Int
) {
    /**
     * Method to convert Entity to Model
     */
    fun convertToTrainingModel(
        trainingBodyZones: List<OfflineTrainingBodyZoneEntity>,
        trainingSport: OfflineTrainingSportEntity,
        pictures: List<String>?
    ) = MinimalTraining(
        id = id,
        name = name,
        duration = duration,
        urlImage = picture ?: "",
        level = level,
        bodyZones = trainingBodyZones.map { it.convertToModel() },
        sport = trainingSport.convertToModel(),
        pictures = pictures ?: emptyList(),
        speciality = speciality,
        null,
        isFavorite = isFavorite.toBoolean(),
        trainingPictureId = trainingPictureId,
        trainingPictureSize = trainingPictureSize
    )

    /**
     * Method to convert Entity to Main Training Model
     */
    fun convertToMainTrainingModel(
        trainingBodyZones: List<OfflineTrainingBodyZoneEntity>,
        trainingSport: OfflineTrainingSportEntity,
        trainingCoach: OfflineTrainingCoachEntity,
        trainingGoals: List<OfflineTrainingGoalEntity>,
        steps: List<TrainingStep>,
        machines: List<Machine>
    ) = Training(
        id = id,
        name = name,
        sport = trainingSport.convertToModel(),
        difficulty = difficulty,
        duration = duration,
        picture = picture ?: "",
        speciality = speciality ?: "",
        isUsingMachine = isUsingMachine.toBoolean(),
        bodyZones = trainingBodyZones.map { it.convertToModel() },
        goals = trainingGoals.map { it.convertToModel() },
        coach = trainingCoach.convertToModel(),
        machines = machines,
        steps = steps,
        isFavorite = isFavorite.toBoolean(),
        pictureId = trainingPictureId,
        pictureSize = trainingPictureSize,
        level = level,
        trainingPlaces = emptyList()
    )
}
