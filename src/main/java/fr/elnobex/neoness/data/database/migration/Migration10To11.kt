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
            "offline_level" to "CREATE TABLE IF NOT EXISTS `offline_level` (`level_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `level` INTEGER NOT NULL, `icon` TEXT, `profiling_name` TEXT, `icon_id` INTEGER, `icon_size` INTEGER, PRIMARY KEY(`level_id`))",
            "offline_body_zone" to "CREATE TABLE IF NOT EXISTS `offline_body_zone` (`body_zone_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `image_inactive` TEXT, `image_active` TEXT, `image_inactive_id` INTEGER, `image_inactive_size` INTEGER, `image_active_media_id` INTEGER, `image_active_media_size` INTEGER, PRIMARY KEY(`body_zone_id`))",
            "offline_duration" to "CREATE TABLE IF NOT EXISTS `offline_duration` (`duration_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `image_inactive` TEXT, `image_active` TEXT, `image_inactive_id` INTEGER, `image_inactive_size` INTEGER, `image_active_media_id` INTEGER, `image_active_media_size` INTEGER, `min` INTEGER NOT NULL, `max` INTEGER NOT NULL, PRIMARY KEY(`duration_id`))",
            "offline_sport" to "CREATE TABLE IF NOT EXISTS `offline_sport` (`sport_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `image_inactive` TEXT, `image_active` TEXT, `image_inactive_id` INTEGER, `image_inactive_size` INTEGER, `image_active_media_id` INTEGER, `image_active_media_size` INTEGER, `category_id` INTEGER, `category_name` TEXT, `category_color` TEXT, `category_color_int` INTEGER, `specialities` TEXT, PRIMARY KEY(`sport_id`))",
            "offline_goal" to "CREATE TABLE IF NOT EXISTS `offline_goal` (`goal_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `image_inactive` TEXT, `image_active` TEXT, `image_inactive_id` INTEGER, `image_inactive_size` INTEGER, `image_active_media_id` INTEGER, `image_active_media_size` INTEGER, PRIMARY KEY(`goal_id`))",
            "offline_club" to "CREATE TABLE IF NOT EXISTS `offline_club` (`club_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `address` TEXT, `city` TEXT, `zip_code` TEXT, `is_main` INTEGER NOT NULL, PRIMARY KEY(`club_id`))",
            "offline_training_place" to "CREATE TABLE IF NOT EXISTS `offline_training_place` (`training_place_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `image_inactive` TEXT, `image_active` TEXT, `image_inactive_id` INTEGER, `image_inactive_size` INTEGER, `image_active_media_id` INTEGER, `image_active_media_size` INTEGER, PRIMARY KEY(`training_place_id`))",
            "offline_goal_sport" to "CREATE TABLE IF NOT EXISTS `offline_goal_sport` (`goal_sport_id` INTEGER NOT NULL, `profiling_goal_id` INTEGER NOT NULL, `sport_id` INTEGER NOT NULL, `gender` TEXT NOT NULL, `specialty` TEXT, `min` INTEGER NOT NULL, `max` INTEGER NOT NULL, PRIMARY KEY(`goal_sport_id`))",
        )
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        TABLES.values.forEach { database.execSQL(it) }
    }
}
