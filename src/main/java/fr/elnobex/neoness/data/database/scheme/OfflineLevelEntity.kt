/*
 * Holds one stored level row and copies all eight of its fields, unchanged and in the same order,
 * into a LevelEntity.
 */
package fr.elnobex.neoness.data.database.scheme

data class OfflineLevelEntity(
    val id: Int,
    val name: String,
    val description: String,
    val level: Int,
    val icon: String?,
    val profilingName: String?,
    val iconId: Int?,
    val iconSize: Int?
) {
    fun convertToModel() =
        LevelEntity(id, name, description, level, icon, profilingName, iconId, iconSize)
}
