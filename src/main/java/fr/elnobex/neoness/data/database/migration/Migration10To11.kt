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
            "offline_exercise" to "CREATE TABLE IF NOT EXISTS offline_exercise (exercise_id INTEGER NOT NULL, exercise_is_brake INTEGER NOT NULL, exercise_machine TEXT, exercise_name TEXT NOT NULL, exercise_difficulty INTEGER, exercise_picture TEXT, exercise_video TEXT, exercise_club_count TEXT, exercise_uses_machine INTEGER NOT NULL, exercise_is_favorite INTEGER NOT NULL, exercise_picture_id INTEGER, exercise_picture_size INTEGER, exercise_video_id INTEGER, exercise_video_size INTEGER, exercise_is_public INTEGER NOT NULL, PRIMARY KEY(exercise_id))",
            "offline_exercise_goal" to "CREATE TABLE IF NOT EXISTS offline_exercise_goal (exercise_id INTEGER NOT NULL, id INTEGER NOT NULL, name TEXT NOT NULL, img_inactive TEXT NOT NULL, img_active TEXT NOT NULL, img_inactive_id INTEGER, img_inactive_size INTEGER, img_active_id INTEGER, img_active_size INTEGER, PRIMARY KEY(exercise_id, id))",
            "offline_exercise_body_zone" to "CREATE TABLE IF NOT EXISTS offline_exercise_body_zone (exercise_id INTEGER NOT NULL, body_zone_id INTEGER NOT NULL, body_zone_name TEXT NOT NULL, body_zone_image_inactive TEXT NOT NULL, body_zone_image_active TEXT NOT NULL, body_zone_image_inactive_id INTEGER, body_zone_image_inactive_size INTEGER, body_zone_image_active_media_id INTEGER, body_zone_image_active_media_size INTEGER, PRIMARY KEY(exercise_id, body_zone_id))",
            "offline_exercise_coach" to "CREATE TABLE IF NOT EXISTS offline_exercise_coach (exercise_id INTEGER NOT NULL, coach_id INTEGER NOT NULL, coach_name TEXT NOT NULL, coach_title TEXT NOT NULL, coach_picture TEXT, coach_job_title TEXT NOT NULL, coach_tip TEXT NOT NULL, coach_picture_id INTEGER, coach_picture_size INTEGER, PRIMARY KEY(exercise_id))",
            "offline_exercise_level" to "CREATE TABLE IF NOT EXISTS offline_exercise_level (exercise_id INTEGER NOT NULL, level_id INTEGER NOT NULL, level_name TEXT NOT NULL, level_description TEXT NOT NULL, level_level INTEGER NOT NULL, level_icon TEXT, level_profiling_name TEXT, level_icon_id INTEGER, level_icon_size INTEGER, PRIMARY KEY(exercise_id))",
            "offline_exercise_repetition" to "CREATE TABLE IF NOT EXISTS offline_exercise_repetition (exercise_id INTEGER NOT NULL, step_id INTEGER NOT NULL, training_id INTEGER NOT NULL, repetition_unit TEXT NOT NULL, repetition_count INTEGER NOT NULL, repetition_specificity TEXT, PRIMARY KEY(exercise_id, step_id, training_id))",
            "offline_exercise_machine" to "CREATE TABLE IF NOT EXISTS offline_exercise_machine (exercise_id INTEGER NOT NULL, machine_id INTEGER NOT NULL, machine_code TEXT NOT NULL, machine_name TEXT NOT NULL, machine_photo TEXT, machine_clubs_count TEXT NOT NULL, machine_photo_id INTEGER, machine_photo_size INTEGER, PRIMARY KEY(exercise_id, machine_id))",
            "offline_exercise_sport" to "CREATE TABLE IF NOT EXISTS offline_exercise_sport (exercise_id INTEGER NOT NULL, id INTEGER NOT NULL, name TEXT NOT NULL, img_inactive TEXT NOT NULL, img_active TEXT NOT NULL, img_inactive_id INTEGER, img_inactive_size INTEGER, img_active_id INTEGER, img_active_size INTEGER, category_id INTEGER, category_name TEXT, category_color TEXT, category_color_int INTEGER, PRIMARY KEY(exercise_id))",
            "offline_exercise_training_step" to "CREATE TABLE IF NOT EXISTS offline_exercise_training_step (exercise_id INTEGER NOT NULL, step_id INTEGER NOT NULL, training_id INTEGER NOT NULL, PRIMARY KEY(exercise_id, step_id, training_id))",
            "offline_exercise_variant" to "CREATE TABLE IF NOT EXISTS offline_exercise_variant (exercise_id INTEGER NOT NULL, variant_id INTEGER NOT NULL, PRIMARY KEY(exercise_id, variant_id))",
            "offline_variant" to "CREATE TABLE IF NOT EXISTS offline_variant (variant_id INTEGER NOT NULL, variant_order INTEGER NOT NULL, variant_is_brake INTEGER NOT NULL, variant_picture TEXT, variant_video TEXT, variant_name TEXT NOT NULL, variant_machine TEXT, variant_picture_id INTEGER, variant_picture_size INTEGER, variant_video_id INTEGER, variant_video_size INTEGER, repetition_unit TEXT NOT NULL, repetition_count INTEGER NOT NULL, repetition_specificity TEXT, PRIMARY KEY(variant_id))",
            "offline_variant_body_zone" to "CREATE TABLE IF NOT EXISTS offline_variant_body_zone (variant_id INTEGER NOT NULL, body_zone_id INTEGER NOT NULL, body_zone_name TEXT NOT NULL, body_zone_image_inactive TEXT NOT NULL, body_zone_image_active TEXT NOT NULL, body_zone_image_inactive_id INTEGER, body_zone_image_inactive_size INTEGER, body_zone_image_active_media_id INTEGER, body_zone_image_active_media_size INTEGER, PRIMARY KEY(variant_id, body_zone_id))",

            // trainings
            "offline_training" to "CREATE TABLE IF NOT EXISTS offline_training (training_id INTEGER NOT NULL, training_name TEXT NOT NULL, training_difficulty INTEGER, training_duration INTEGER NOT NULL, training_picture TEXT, training_speciality TEXT, training_is_using_machine INTEGER NOT NULL, training_is_favorite INTEGER NOT NULL, training_picture_id INTEGER, training_picture_size INTEGER, training_level INTEGER NOT NULL, PRIMARY KEY(training_id))",
            "offline_training_body_zone" to "CREATE TABLE IF NOT EXISTS offline_training_body_zone (training_id INTEGER NOT NULL, body_zone_id INTEGER NOT NULL, body_zone_name TEXT NOT NULL, body_zone_image_inactive TEXT NOT NULL, body_zone_image_active TEXT NOT NULL, body_zone_image_inactive_id INTEGER, body_zone_image_inactive_size INTEGER, body_zone_image_active_media_id INTEGER, body_zone_image_active_media_size INTEGER, PRIMARY KEY(training_id, body_zone_id))",
            "offline_training_sport" to "CREATE TABLE IF NOT EXISTS offline_training_sport (training_id INTEGER NOT NULL, id INTEGER NOT NULL, name TEXT NOT NULL, img_inactive TEXT NOT NULL, img_active TEXT NOT NULL, img_inactive_id INTEGER, img_inactive_size INTEGER, img_active_id INTEGER, img_active_size INTEGER, category_id INTEGER, category_name TEXT, category_color TEXT, category_color_int INTEGER, PRIMARY KEY(training_id))",
            "offline_training_coach" to "CREATE TABLE IF NOT EXISTS offline_training_coach (training_id INTEGER NOT NULL, coach_id INTEGER NOT NULL, coach_name TEXT NOT NULL, coach_title TEXT NOT NULL, coach_picture TEXT, coach_job_title TEXT NOT NULL, coach_tip TEXT NOT NULL, coach_picture_id INTEGER, coach_picture_size INTEGER, PRIMARY KEY(training_id))",
            "offline_training_goal" to "CREATE TABLE IF NOT EXISTS offline_training_goal (training_id INTEGER NOT NULL, id INTEGER NOT NULL, name TEXT NOT NULL, img_inactive TEXT NOT NULL, img_active TEXT NOT NULL, img_inactive_id INTEGER, img_inactive_size INTEGER, img_active_id INTEGER, img_active_size INTEGER, PRIMARY KEY(training_id, id))",
            "offline_training_machine" to "CREATE TABLE IF NOT EXISTS offline_training_machine (training_id INTEGER NOT NULL, machine_id INTEGER NOT NULL, machine_code TEXT NOT NULL, machine_name TEXT NOT NULL, machine_photo TEXT, machine_clubs_count TEXT NOT NULL, machine_photo_id INTEGER, machine_photo_size INTEGER, PRIMARY KEY(training_id, machine_id))",
            "offline_training_training_place" to "CREATE TABLE IF NOT EXISTS offline_training_training_place (training_id INTEGER NOT NULL, training_place_id INTEGER NOT NULL, training_place_name TEXT NOT NULL, training_place_image_inactive TEXT NOT NULL, training_place_image_active TEXT NOT NULL, training_place_image_inactive_id INTEGER, training_place_image_inactive_size INTEGER, training_place_image_active_media_id INTEGER, training_place_image_active_media_size INTEGER, PRIMARY KEY(training_id, training_place_id))",
            "offline_step" to "CREATE TABLE IF NOT EXISTS offline_step (step_id INTEGER NOT NULL, step_name TEXT NOT NULL, step_main_goal TEXT, step_type TEXT NOT NULL, step_duration INTEGER NOT NULL, PRIMARY KEY(step_id))",
            "offline_training_step" to "CREATE TABLE IF NOT EXISTS offline_training_step (training_id INTEGER NOT NULL, step_id INTEGER NOT NULL, PRIMARY KEY(training_id, step_id))",

            // catalogue: levels, body zones, durations, sports, goals, clubs, training places

        )
    }

    override fun migrate(database: SupportSQLiteDatabase) {
        TABLES.values.forEach { database.execSQL(it) }
    }
}
