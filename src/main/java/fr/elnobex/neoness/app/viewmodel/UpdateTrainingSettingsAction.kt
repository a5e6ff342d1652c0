/*
 * Sends the autoPlay and playSound training settings to the repository and passes its Boolean
 * result to the callback.
 */
package fr.elnobex.neoness.app.viewmodel

class UpdateTrainingSettingsAction(private val block: (Boolean) -> Unit,
                                   private val model: UserViewModel,
                                   private val autoPlay: Boolean,
                                   private val playSound: Boolean) {
    suspend fun execute() {
        val result = model.repository.updateTrainingSettings(autoPlay, playSound)
        // Once the repository call returns, the block runs with either true or false.
        block(result)
    }
}
