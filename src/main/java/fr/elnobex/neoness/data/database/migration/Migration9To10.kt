/*
 * One Room migration step, from schema 9 to 10, that creates one table; MIGRATION_9_10 offers a
 * ready instance, a static field to Java through @JvmField.
 */
package fr.elnobex.neoness.data.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds the local favourites kept while offline (OfflineFavoriteEntity).
 */
class Migration9To10 : Migration(9, 10) {

    companion object {

        @JvmField
        val MIGRATION_9_10 = Migration9To10()
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS leaves a table that is already there untouched.
        database.execSQL("CREATE TABLE IF NOT EXISTS `OfflineFavoriteEntity` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL)")
    }
}
