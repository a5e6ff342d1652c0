/*
 * Moves the Room database from version 1 to 2 by creating the `filter` table, keyed by `type` so
 * each type holds one row, and adding `is_notification_enabled` to `user`.
 */
package fr.elnobex.neoness.data.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration1To2 : Migration(1, 2) {

    companion object {

        @JvmField
        val MIGRATION_1_2 = Migration1To2()
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS `filter` (`type` TEXT NOT NULL, `clubs` TEXT, `bodyZones` TEXT, `goals` TEXT, `sports` TEXT, `machines` TEXT, `durations` TEXT, `places` TEXT, `specialities` TEXT, `activities` TEXT, `schedule` INTEGER, `level` INTEGER, PRIMARY KEY(`type`))")
        // Only the column add is guarded, so a failure there is printed and ignored. A failure
        // while creating the table still reaches Room.
        try {
            database.execSQL("ALTER TABLE `user` ADD COLUMN `is_notification_enabled` INTEGER DEFAULT 0")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
