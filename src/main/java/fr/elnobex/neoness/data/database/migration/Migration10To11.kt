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
            // Link rows go with their machine (ON DELETE CASCADE), so a re-synced machine is
            // deleted and saved anew.
            "offline_machine" to "CREATE TABLE IF NOT EXISTS `offline_machine` (`machine_id` INTEGER PRIMARY KEY NOT NULL, `machine_code` TEXT NOT NULL, `machine_name` TEXT NOT NULL, `machine_photo` TEXT, `machine_clubs_count` TEXT NOT NULL, `machine_photo_id` INTEGER, `machine_photo_size` INTEGER)",
            "offline_machine_body_zone" to "CREATE TABLE IF NOT EXISTS `offline_machine_body_zone` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `machine_id` INTEGER NOT NULL, `body_zone_id` INTEGER NOT NULL, `body_zone_name` TEXT NOT NULL, `body_zone_img_inactive` TEXT NOT NULL, `body_zone_img_active` TEXT NOT NULL, `body_zone_img_inactive_id` INTEGER, `body_zone_img_inactive_size` INTEGER, `body_zone_img_active_id` INTEGER, `body_zone_img_active_size` INTEGER, FOREIGN KEY(`machine_id`) REFERENCES `offline_machine`(`machine_id`) ON DELETE CASCADE)",
            "offline_machine_club" to "CREATE TABLE IF NOT EXISTS `offline_machine_club` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `machine_id` INTEGER NOT NULL, `club_id` INTEGER NOT NULL, `club_name` TEXT NOT NULL, `club_address` TEXT, `club_city` TEXT, `club_zip_code` TEXT, `club_is_main` INTEGER NOT NULL, FOREIGN KEY(`machine_id`) REFERENCES `offline_machine`(`machine_id`) ON DELETE CASCADE)",
            "offline_machine_coach" to "CREATE TABLE IF NOT EXISTS `offline_machine_coach` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `machine_id` INTEGER NOT NULL, `coach_id` INTEGER NOT NULL, `coach_name` TEXT NOT NULL, `coach_title` TEXT NOT NULL, `coach_picture` TEXT, `coach_job_title` TEXT NOT NULL, `coach_tip` TEXT NOT NULL, `coach_picture_id` INTEGER, `coach_picture_size` INTEGER, FOREIGN KEY(`machine_id`) REFERENCES `offline_machine`(`machine_id`) ON DELETE CASCADE)",
            "offline_machine_goal" to "CREATE TABLE IF NOT EXISTS `offline_machine_goal` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `machine_id` INTEGER NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `img_inactive` TEXT NOT NULL, `img_active` TEXT NOT NULL, `img_inactive_id` INTEGER, `img_inactive_size` INTEGER, `img_active_id` INTEGER, `img_active_size` INTEGER, FOREIGN KEY(`machine_id`) REFERENCES `offline_machine`(`machine_id`) ON DELETE CASCADE)",
            "offline_machine_level" to "CREATE TABLE IF NOT EXISTS `offline_machine_level` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `machine_id` INTEGER NOT NULL, `level_id` INTEGER NOT NULL, `level_name` TEXT NOT NULL, `level_description` TEXT NOT NULL, `level_level` INTEGER NOT NULL, `level_icon` TEXT, `level_profiling_name` TEXT, `level_icon_id` INTEGER, `level_icon_size` INTEGER, FOREIGN KEY(`machine_id`) REFERENCES `offline_machine`(`machine_id`) ON DELETE CASCADE)",
            "offline_machine_sport" to "CREATE TABLE IF NOT EXISTS `offline_machine_sport` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `machine_id` INTEGER NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `img_inactive` TEXT NOT NULL, `img_active` TEXT NOT NULL, `img_inactive_id` INTEGER, `img_inactive_size` INTEGER, `img_active_id` INTEGER, `img_active_size` INTEGER, `category_id` INTEGER, `category_name` TEXT, `category_color` TEXT, `category_color_int` INTEGER, FOREIGN KEY(`machine_id`) REFERENCES `offline_machine`(`machine_id`) ON DELETE CASCADE)",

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
