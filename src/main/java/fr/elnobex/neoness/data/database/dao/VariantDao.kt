/*
 * Reads and inserts offline exercise variants, the exercise-variant link rows and the variant body
 * zones. getVariantsByExercise uses NATURAL JOIN, which matches on every column name the two
 * tables share, so adding a same-named column to either table changes the join. All reads here are
 * suspend functions.
 */
package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseVariantBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseVariantsEntity
import fr.elnobex.neoness.data.database.scheme.OfflineVariantEntity

@Dao
abstract class VariantDao {

    @Query("SELECT * FROM offline_exercise_variant")
    abstract suspend fun getExerciseVariant(): List<OfflineExerciseVariantsEntity>?

    @Query("SELECT * FROM offline_variant NATURAL JOIN offline_exercise_variant WHERE exercise_id = :exerciseId")
    abstract suspend fun getVariantsByExercise(exerciseId: Int): List<OfflineVariantEntity>?

    @Query("SELECT * FROM offline_variant_body_zone WHERE variant_id = :variantId")
    abstract suspend fun getVariantBodyZone(variantId: Int): List<OfflineExerciseVariantBodyZoneEntity>

    /**
     * IGNORE leaves existing rows with the same key as they are, so inserting a variant again
     * never updates it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertExerciseVariant(exerciseVariants: Array<OfflineExerciseVariantsEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertVariant(variants: Array<OfflineVariantEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertExerciseVariantBodyZone(exerciseBodyZones: Array<OfflineExerciseVariantBodyZoneEntity>)
}
