/*
 * Moves the database from version 5 to 6. It adds profiling and icon columns to `user` and image
 * columns to `user_training_place`, then drops `download` and the `offline_*` tables along with
 * their indexes. Everything runs in one try block in the order written. A failing statement ends
 * the migration at that point and leaves every later table in place, and the exception is only
 * printed.
 */
package fr.elnobex.neoness.data.database.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration5To6 : Migration(5, 6) {

    companion object {

        @JvmField
        val MIGRATION_5_6 = Migration5To6()
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        try {
            // These columns have no default, so users stored before version 6 read NULL for them
            // until the rows are rewritten.
            database.execSQL("ALTER TABLE `user` ADD COLUMN `profilingName` TEXT")
            database.execSQL("ALTER TABLE `user` ADD COLUMN `iconId` INTEGER")
            database.execSQL("ALTER TABLE `user` ADD COLUMN `iconSize` INTEGER")

            // Image ids and sizes are nullable with no default, so places saved earlier read NULL.
            database.execSQL("ALTER TABLE `user_training_place` ADD COLUMN `image_active_media_id` INTEGER")
            database.execSQL("ALTER TABLE `user_training_place` ADD COLUMN `image_active_media_size` INTEGER")
            database.execSQL("ALTER TABLE `user_training_place` ADD COLUMN `image_inactive_id` INTEGER")
            database.execSQL("ALTER TABLE `user_training_place` ADD COLUMN `image_inactive_size` INTEGER")


            // A plain DROP TABLE throws when the table is absent, which stops the whole block
            // here. The IF EXISTS forms further down never fail on absence.
            database.execSQL("DROP TABLE download")

            database.execSQL("DROP TABLE offline_sport")

            database.execSQL("DROP TABLE offline_club")

            database.execSQL("DROP TABLE offline_goal")

            database.execSQL("DROP TABLE offline_training_place")

            database.execSQL("DROP TABLE offline_body_zone")

            database.execSQL("DROP TABLE IF EXISTS offline_body_zone")

            database.execSQL("DROP TABLE offline_machine_level")

            database.execSQL("DROP TABLE offline_machine_sport")
            // SQLite removes a table's indexes together with the table. This index drop therefore
            // finds nothing left after the DROP TABLE above and passes without error, and the same
            // holds for each later table-then-index pair.
            database.execSQL("DROP INDEX IF EXISTS index__offline_machine_sport__machine_id")

            database.execSQL("DROP TABLE offline_machine_coach")
            database.execSQL("DROP INDEX IF EXISTS index__offline_machine_coach__machine_id")

            database.execSQL("DROP TABLE offline_machine_goal")
            database.execSQL("DROP INDEX IF EXISTS index__offline_machine_goal__machine_id")

            database.execSQL("DROP TABLE offline_machine_body_zone")
            database.execSQL("DROP INDEX IF EXISTS index__offline_machine_body_zone__machine_id")

            database.execSQL("DROP TABLE offline_machine_club")
            database.execSQL("DROP INDEX IF EXISTS index__offline_machine_club__machine_id")

            database.execSQL("DROP TABLE offline_machine")


            database.execSQL("DROP TABLE offline_exercise_sport")
            database.execSQL("DROP INDEX IF EXISTS index__offline_exercise_sport__exercise_id")

            database.execSQL("DROP TABLE offline_exercise_coach")
            database.execSQL("DROP INDEX IF EXISTS index__offline_exercise_coach__exercise_id")

            database.execSQL("DROP TABLE offline_exercise_machine")
            database.execSQL("DROP INDEX IF EXISTS index__offline_exercise_machine__exercise_id")


            database.execSQL("DROP TABLE offline_exercise_repetition")
            database.execSQL("DROP INDEX IF EXISTS index__offline_exercise_repetition__exercise_id")


            database.execSQL("DROP TABLE offline_exercise_goal")
            database.execSQL("DROP INDEX IF EXISTS index__offline_exercise_goal__exercise_id")

            database.execSQL("DROP TABLE offline_exercise_body_zone")
            database.execSQL("DROP INDEX IF EXISTS index__offline_exercise_body_zone__exercise_id")

            database.execSQL("DROP TABLE offline_exercise")


            database.execSQL("DROP TABLE offline_training_machine")
            database.execSQL("DROP INDEX IF EXISTS index__offline_training_machine__training_id")

            database.execSQL("DROP TABLE offline_training_goal")
            database.execSQL("DROP INDEX IF EXISTS index__offline_training_goal__training_id")

            database.execSQL("DROP TABLE offline_training_body_zone")
            database.execSQL("DROP INDEX IF EXISTS index__offline_training_body_zone__training_id")

            database.execSQL("DROP TABLE offline_training_coach")
            database.execSQL("DROP INDEX IF EXISTS index__offline_training_coach__training_id")

            database.execSQL("DROP TABLE offline_training_sport")
            database.execSQL("DROP INDEX IF EXISTS index__offline_training_sport__training_id")

            database.execSQL("DROP TABLE IF EXISTS offline_training_machine")
            database.execSQL("DROP INDEX IF EXISTS index__offline_training_machine__training_id")

            // `offline_training_step` has two indexes, one on training_id and one on step_id. Both
            // drops are no-ops once the table is gone.
            database.execSQL("DROP TABLE offline_training_step")
            database.execSQL("DROP INDEX IF EXISTS index__offline_training_step__training_id")
            database.execSQL("DROP INDEX IF EXISTS index__offline_training_step__step_id")

            database.execSQL("DROP TABLE offline_training")


            // Here the index drops come first and have no IF EXISTS. Each index must still exist,
            // or the block stops before `offline_step_exercise` and `offline_step` are removed.
            database.execSQL("DROP INDEX `index__offline_step_exercise__exercise_id`")
            database.execSQL("DROP INDEX `index__offline_step_exercise__step_id`")
            // SQLite treats backquoted names and bare names the same.
            database.execSQL("DROP TABLE `offline_step_exercise`")
            database.execSQL("DROP TABLE `offline_step`")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
