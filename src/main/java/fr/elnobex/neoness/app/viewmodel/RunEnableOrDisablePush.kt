/*
 * Awaits the repository's push toggle and passes its success flag to the callback.
 */
package fr.elnobex.neoness.app.viewmodel

suspend fun UserViewModel.runEnableOrDisablePush(isActivated: Boolean, block: (success: Boolean) -> Unit) {
    block(repository.enableOrDisablePush(isActivated))
}
