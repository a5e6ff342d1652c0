package fr.elnobex.neoness.data.model

/**
 * Builds the first name plus the upper-cased last initial, e.g. "ana", "lee" gives "ana L.".
 */
fun User.formatName(): String {
    return "${firstName ?: ""} ${lastName?.first()?.uppercaseChar()}."
}
