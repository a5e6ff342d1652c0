/*
 * Moves the database from version 6 to 7 by adding `has_customized_programs_access` to `user`.
 * Existing rows take 0, and a failing ALTER is printed instead of thrown.
 */
package fr.elnobex.neoness.data.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration6To7 : Migration(6, 7) {

    companion object {

        @JvmField
        val MIGRATION_6_7 = Migration6To7()
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        try {
            database.execSQL("ALTER TABLE `user` ADD COLUMN `has_customized_programs_access` INTEGER DEFAULT 0")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
