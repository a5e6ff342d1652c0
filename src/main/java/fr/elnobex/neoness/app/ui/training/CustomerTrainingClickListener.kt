/*
 * Implements a click handler that takes a training and its list position, but invoking it has no
 * effect.
 */
package fr.elnobex.neoness.app.ui.training

import fr.elnobex.neoness.data.model.MinimalTraining

object CustomerTrainingClickListener : (MinimalTraining, Int) -> Unit {
    override fun invoke(training: MinimalTraining, position: Int) {
    }
}
