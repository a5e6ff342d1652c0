/*
 * Passes filter JSON to the filtered-training subscription with true, the only callback here that
 * passes true.
 */
package fr.elnobex.neoness.app.ui.training

import com.google.gson.JsonObject

class ScrollFilterTrainingCallback(private val activity: TrainingSearchResultActivity) : (JsonObject) -> Unit {

    override fun invoke(json: JsonObject) {
        activity.subscribeAllFilterTraining(true, json)
    }
}
