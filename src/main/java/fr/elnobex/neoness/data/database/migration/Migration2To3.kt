/*
 * Moves the database from version 2 to 3 by adding two columns to `user` and creating
 * `training_filter`. All three statements share one try block, so the first one that fails skips
 * the rest and is only printed.
 */
package fr.elnobex.neoness.data.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration2To3 : Migration(2, 3) {

    companion object {

        @JvmField
        val MIGRATION_2_3 = Migration2To3()
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        try {
            database.execSQL("ALTER TABLE `user` ADD COLUMN `can_book_group_courses` INTEGER DEFAULT 0")
            database.execSQL("ALTER TABLE `user` ADD COLUMN `hash_id` TEXT")

            // `roomId` is the generated local key. `id` has no unique constraint, so several rows
            // may share the same `id`.
            database.execSQL("CREATE TABLE IF NOT EXISTS `training_filter` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT, `clubs` TEXT, `bodyZones` TEXT, `goals` TEXT, `sports` TEXT, `machines` TEXT, `durations` TEXT, `places` TEXT, `specialities` TEXT, `activities` TEXT, `schedule` INTEGER, `level` INTEGER, `trainingType` INTEGER)")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
