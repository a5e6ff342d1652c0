/*
 * Carries a machine row with the exercise id it was read for, and turns it into one of two models.
 * Both conversions read only the embedded machine; exerciseId is never copied.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.Embedded
import fr.elnobex.neoness.data.model.Machine
import fr.elnobex.neoness.data.model.Machines

data class OfflineExerciseMachineEntity(
    @Embedded val machine: MachineEntity,
    val exerciseId: Int
) : BaseEntity() {
    /**
     * Returns given exercise machine for room to DTO
     */
    fun convertToModel(): Machine {
        // A null photo becomes an empty string, while photoId and photoSize pass through as they
        // are.
        return Machine(
            id = this.machine.id,
            name = this.machine.name,
            picture = machine.photo ?: "",
            pictureId = machine.photoId,
            pictureSize = machine.photoSize
        )
    }

    /**
     * Fills Machines with the machine's own fields and empty lists or nulls for the rest, because
     * the embedded row holds no body zones, goals, clubs or video.
     */
    fun convertToMachinesModel(): Machines {
        return Machines(
            id = machine.id,
            bodyZones = listOf(),
            code = machine.code,
            name = machine.name,
            photo = machine.photo ?: "",
            video = "",
            sport = null,
            goals = listOf(),
            coach = null,
            null,
            club = listOf(),
            clubCount = null,
            photoId = machine.photoId,
            photoSize = machine.photoSize
        )
    }
}
