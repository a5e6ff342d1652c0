/*
 * One level record: name, description, numeric level, optional icon and profiling name.
 */
package fr.elnobex.neoness.data.database.scheme

data class LevelEntity(
    val id: Int,
    val name: String,
    val description: String,
    val level: Int,
    val icon: String?,
    val profilingName: String?,
    val iconId: Int?,
    val iconSize: Int?
)
