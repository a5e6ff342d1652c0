/*
 * Record of completed training whose date, comment and duration stay mutable after creation.
 */
package fr.elnobex.neoness.data.database.scheme

data class TrainingDoneEntity(
    val id: Int,
    var date : String,
    val goodTraining: Int,
    var comment : String?,
    var duration: Long
)
