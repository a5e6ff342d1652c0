package fr.elnobex.neoness.data.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Adds the local store that SyncWorker fills for offline use: machines, exercises, trainings and
 * the lists they point at, each with its link tables.
 */
class Migration10To11 : Migration(10, 11) {

    companion object {

        @JvmField
        val MIGRATION_10_11 = Migration10To11()

        /**
         * Every table of the offline store, by name, with the statement that creates it.
         * NeonessDatabase_Impl creates, drops and clears the same tables from this map.
         */
        @JvmField
        val TABLES: Map<String, String> = linkedMapOf(
            // machines

            // exercises

            // trainings

            // catalogue: levels, body zones, durations, sports, goals, clubs, training places

        )
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        TABLES.values.forEach { database.execSQL(it) }
    }
}
