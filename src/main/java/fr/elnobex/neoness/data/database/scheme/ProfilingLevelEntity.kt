/*
 * Room table row for a profiling level, keyed by an id the caller supplies, with a name,
 * description and integer level; the profiling name and icon columns may stay null.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "profiling_level")
data class ProfilingLevelEntity(
    @PrimaryKey
    val id: Int,
    val name: String,
    val description: String,
    val level: Int,
    @ColumnInfo(name = "profiling_name")
    val profilingName: String? = null,
    val icon: String? = null,
    @ColumnInfo(name = "img_id")
    val iconId: Int? = null,
    @ColumnInfo(name = "img_size")
    val iconSize: Int? = null
)
