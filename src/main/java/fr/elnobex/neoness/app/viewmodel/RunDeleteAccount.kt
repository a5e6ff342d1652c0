/*
 * Awaits the repository's account deletion and passes its success flag to the callback.
 */
package fr.elnobex.neoness.app.viewmodel

suspend fun UserViewModel.runDeleteAccount(block: (success: Boolean) -> Unit) {
    block(repository.deleteAccount())
}
