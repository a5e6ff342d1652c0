/*
 * Holds a motivation's id and name with its inactive and active image strings.
 */
package fr.elnobex.neoness.data.database.scheme

data class MotivationEntity(
    val id:Int,
    val name:String,
    val imageInactive:String,
    val imageActive:String,
)
