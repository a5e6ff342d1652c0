/*
 * Pairs a machine id with one body zone and flattens that zone into a BodyZone model; the machine
 * id is dropped.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.data.model.BodyZone

data class OfflineMachineBodyZoneEntity(
    val machineId: Int,
    val machineBodyZone: BodyZoneEntity
) : BaseEntity() {
    /**
     * The fields are passed by position, so their order must follow the BodyZone constructor.
     */
    fun convertToModel() = BodyZone(
        machineBodyZone.id,
        machineBodyZone.name,
        machineBodyZone.imageInactive,
        machineBodyZone.imageActive,
        machineBodyZone.imageInactiveId,
        machineBodyZone.imageInactiveSize,
        machineBodyZone.imageActiveMediaId,
        machineBodyZone.imageActiveMediaSize
    )
}
