/*
 * Moves the database from version 7 to 8 by adding `has_free_training` to `user`. Existing rows
 * get 0, and any exception from the ALTER is printed, not rethrown.
 */
package fr.elnobex.neoness.data.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration7To8 : Migration(7, 8) {

    companion object {

        @JvmField
        val MIGRATION_7_8 = Migration7To8()
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        try {
            database.execSQL("ALTER TABLE `user` ADD COLUMN `has_free_training` INTEGER DEFAULT 0")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
