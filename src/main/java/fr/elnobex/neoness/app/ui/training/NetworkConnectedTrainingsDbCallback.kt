/*
 * Sends filter JSON straight to the trainings database subscription, with no connectivity check.
 */
package fr.elnobex.neoness.app.ui.training

import com.google.gson.JsonObject

class NetworkConnectedTrainingsDbCallback(private val activity: TrainingSearchResultActivity) : (JsonObject) -> Unit {

    override fun invoke(json: JsonObject) {
        activity.subscribeTrainingsDB(json)
    }
}
