/*
 * Moves the database from version 8 to 9 by adding `is_hidden` to `user_subscription_option`.
 */
package fr.elnobex.neoness.data.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration8To9 : Migration(8, 9) {

    companion object {

        @JvmField
        val MIGRATION_8_9 = Migration8To9()
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        try {
            // SQLite needs a non-null default when it adds a NOT NULL column, so DEFAULT 0 lets
            // existing rows take the new column.
            database.execSQL("ALTER TABLE `user_subscription_option` ADD COLUMN `is_hidden` INTEGER NOT NULL DEFAULT 0")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
