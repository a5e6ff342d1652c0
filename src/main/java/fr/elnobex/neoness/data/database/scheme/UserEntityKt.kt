package fr.elnobex.neoness.data.database.scheme

/**
 * Formats the user's name as the first name followed by the upper-cased initial of the last name.
 */
fun UserEntity.formatName(): String {
    // Example: firstName "Marie" and lastName "dupont" give "Marie D.". A null firstName leaves a
    // leading space.
    return StringBuilder()
        .append(firstName ?: "")
        .append(' ')
        .append(lastName?.firstOrNull()?.uppercaseChar()?.toString() ?: "")
        .append('.')
        .toString()
}
