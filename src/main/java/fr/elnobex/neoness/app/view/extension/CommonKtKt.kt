/*
 * Maps a Boolean to 1 or 0 and back, and any Int other than 1 reads as false.
 */
package fr.elnobex.neoness.app.view.extension

fun Boolean.booleanToInt(): Int {
    return if (this) 1 else 0
}

fun Int.toBoolean(): Boolean {
    return this == 1
}
