/*
 * Room table row for a sport, keyed by an id the caller supplies, with a name, inactive and active
 * image strings, optional image ids and sizes, and an optional category.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sport")
data class SportEntity (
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
    val imageActiveMediaSize: Int? = null,
    @Embedded
    val category: CategoryEntity?
)
