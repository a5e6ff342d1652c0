/*
 * Pairs an integer type code with a text string, with no serialization annotations.
 */
package fr.elnobex.neoness.data.model

data class Brake(
    val type: Int,
    val text: String
)
