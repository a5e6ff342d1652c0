/*
 * Picks where filter JSON goes. With network available, the activity subscribes to filtered
 * trainings with false; otherwise the activity subscribes to the trainings database instead.
 */
package fr.elnobex.neoness.app.ui.training

import com.google.gson.JsonObject

class FetchFilterTrainingEntityCallback(private val activity: TrainingSearchResultActivity) : (JsonObject) -> Unit {

    override fun invoke(json: JsonObject) {
        if (activity.isNetworkAvailable) {
            activity.subscribeAllFilterTraining(false, json)
        } else {
            activity.subscribeTrainingsDB(json)
        }
    }
}
