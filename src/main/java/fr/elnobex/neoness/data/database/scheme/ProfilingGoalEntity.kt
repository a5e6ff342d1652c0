/*
 * Room table row for a profiling goal, keyed by an id the caller supplies, with a name and
 * separate image strings for its inactive and active states.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only the id, name and two image columns must be given; the four image id and size columns
 * default to null when omitted.
 */
@Entity(tableName = "profiling_goal")
data class ProfilingGoalEntity (
    @PrimaryKey
    val id: Int,
    val name: String,
    @ColumnInfo(name = "img_inactive")
    val imageInactive: String,
    @ColumnInfo(name = "img_active")
    val imageActive: String,
    @ColumnInfo(name = "img_inactive_id")
    val imageInactiveId: Int? = null,
    @ColumnInfo(name = "img_inactive_size")
    val imageInactiveSize: Int? = null,
    @ColumnInfo(name = "img_active_id")
    val imageActiveMediaId: Int? = null,
    @ColumnInfo(name = "img_active_size")
    val imageActiveMediaSize: Int? = null
)
