/*
 * Passes the repository's badge list to the callback, or skips the callback when the result is
 * null.
 */
package fr.elnobex.neoness.app.viewmodel

import fr.elnobex.neoness.data.model.Badge

suspend fun UserViewModel.runFetchUserBadges(block: (List<Badge>) -> Unit) {
    repository.getBadges()?.let(block)
}
