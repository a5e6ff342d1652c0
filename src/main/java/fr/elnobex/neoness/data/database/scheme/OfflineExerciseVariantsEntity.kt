/*
 * Links an exercise id to one of its variant ids.
 */
package fr.elnobex.neoness.data.database.scheme

data class OfflineExerciseVariantsEntity(
    val exerciseId : Int,
    val variantId : Int
)
