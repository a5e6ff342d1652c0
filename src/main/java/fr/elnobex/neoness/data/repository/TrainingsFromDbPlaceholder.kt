/*
 * Holds a run method that always returns null, typed Any?.
 */
package fr.elnobex.neoness.data.repository

private class TrainingsFromDbPlaceholder {
    fun run(): Any? {
        return null
    }
}
