/*
 * Moves the database from version 4 to 5. It adds `status` and a sync flag to `user`, creates
 * `episode_player`, and adds image and category columns to `user_sport` and `user_profiling_goal`.
 * Every statement sits in one try block, so they run in order and the first failure skips all
 * later ones. One example of a failure is a column that already exists.
 */
package fr.elnobex.neoness.data.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration4To5 : Migration(4, 5) {

    companion object {

        @JvmField
        val MIGRATION_4_5 = Migration4To5()
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        try {
            database.execSQL("ALTER TABLE `user` ADD COLUMN `status` TEXT")
            // Each row keeps a NOT NULL stream link and player position. `roomId` autoincrements
            // as the local key, while `id` may repeat across rows.
            database.execSQL("CREATE TABLE IF NOT EXISTS `episode_player` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `stream_link` TEXT NOT NULL, `player_position` INTEGER NOT NULL)")

            database.execSQL("ALTER TABLE `user` ADD COLUMN `is_sync_enabled` INTEGER DEFAULT 0")

            // These columns are nullable and have no default, so rows that existed before the
            // upgrade read NULL here.
            database.execSQL("ALTER TABLE `user_sport` ADD COLUMN `sport_image_inactive_id` INTEGER")
            database.execSQL("ALTER TABLE `user_sport` ADD COLUMN `sport_image_inactive_size` INTEGER")
            database.execSQL("ALTER TABLE `user_sport` ADD COLUMN `sport_image_active_media_id` INTEGER")
            database.execSQL("ALTER TABLE `user_sport` ADD COLUMN `sport_image_active_media_size` INTEGER")

            database.execSQL("ALTER TABLE `user_profiling_goal` ADD COLUMN `goal_image_inactive_id` INTEGER")
            database.execSQL("ALTER TABLE `user_profiling_goal` ADD COLUMN `goal_image_inactive_size` INTEGER")
            database.execSQL("ALTER TABLE `user_profiling_goal` ADD COLUMN `goal_image_active_media_id` INTEGER")
            database.execSQL("ALTER TABLE `user_profiling_goal` ADD COLUMN `goal_image_active_media_size` INTEGER")

            database.execSQL("ALTER TABLE `user_sport` ADD COLUMN 'category_id' INTEGER")
            database.execSQL("ALTER TABLE `user_sport` ADD COLUMN 'category_name' TEXT")
            database.execSQL("ALTER TABLE `user_sport` ADD COLUMN 'category_color' TEXT")
            database.execSQL("ALTER TABLE `user_sport` ADD COLUMN 'category_color_int' INTEGER")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
