/*
 * Passes the tutorial video response to the callback only when the repository returns non-null.
 */
package fr.elnobex.neoness.app.viewmodel

import fr.elnobex.neoness.data.model.TutorialVideoResponse

suspend fun UserViewModel.runFetchTutorialVideo(block: (response: TutorialVideoResponse) -> Unit) {
    repository.getTutorialVideo()?.let(block)
}
