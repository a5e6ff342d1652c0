/*
 * Data record for a repetition: a count in a given unit, with an optional nullable specificity.
 */
package fr.elnobex.neoness.data.database.scheme

data class TrainingRepetitionEntity(
    val unit: String,
    val count: Int,
    val specificity: String?
)
