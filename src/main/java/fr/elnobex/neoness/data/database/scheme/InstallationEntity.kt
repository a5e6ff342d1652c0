/*
 * Room entity for the installation table, holding an InstallationId and its
 * InstallationInformation; these non-primitive fields need Room type converters, and the class
 * extends BaseEntity.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.Entity
import fr.elnobex.neoness.data.model.InstallationId
import fr.elnobex.neoness.data.model.InstallationInformation

@Entity(tableName = "installation")
data class InstallationEntity(
    val installationId: InstallationId,
    val installationInformation: InstallationInformation
) : BaseEntity()
