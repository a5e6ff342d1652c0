/*
 * Declares a contract for types that expose their possible cases as a list.
 */
package fr.elnobex.neoness.data.utility

interface CaseIterable<T> {
    val values: List<T>
}
