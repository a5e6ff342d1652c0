/*
 * Category record that holds its colour both as text and as an Int.
 */
package fr.elnobex.neoness.data.database.scheme

data class CategoryEntity(
    val id: Int,
    val name: String,
    val color: String,
    val colorInt: Int
)
