/*
 * Passes filter JSON to the filtered-training subscription with false, without checking network
 * availability.
 */
package fr.elnobex.neoness.app.ui.training

import com.google.gson.JsonObject

class NetworkConnectedAllFilterCallback(private val activity: TrainingSearchResultActivity) : (JsonObject) -> Unit {

    override fun invoke(json: JsonObject) {
        activity.subscribeAllFilterTraining(false, json)
    }
}
