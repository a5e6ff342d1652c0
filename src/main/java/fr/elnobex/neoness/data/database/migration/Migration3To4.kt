/*
 * Moves the database from version 3 to 4 by adding two integer flags to `user`.
 */
package fr.elnobex.neoness.data.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration3To4 : Migration(3, 4) {

    companion object {

        @JvmField
        val MIGRATION_3_4 = Migration3To4()
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        try {
            // Existing rows take DEFAULT 0. If this statement throws, the next one is skipped and
            // the error is only printed.
            database.execSQL("ALTER TABLE `user` ADD COLUMN `is_customer` INTEGER DEFAULT 0")
            database.execSQL("ALTER TABLE `user` ADD COLUMN `is_covid19` INTEGER DEFAULT 0")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
