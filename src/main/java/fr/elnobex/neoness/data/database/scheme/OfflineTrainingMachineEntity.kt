package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.Machine

/**
 * Offline training machine entity
 */
data class OfflineTrainingMachineEntity(
    /**
     * trainingId
     */
    val trainingId: Int,
    /**
     * machine
     */
    val machine: MachineEntity
) : BaseEntity() {
    /**
     * Does nothing.
     */
    fun convertToModel() {

    }

    /**
     * Method to convert Entity to Machine Model
     */
    fun convertToMachineModel(): Machine {
        // The machine's photo fields map onto the picture fields; a null photo becomes an empty
        // string.
        return Machine(
            id = machine.id,
            name = machine.name,
            picture = machine.photo ?: "",
            pictureSize = machine.photoSize,
            pictureId = machine.photoId
        )
    }
}
