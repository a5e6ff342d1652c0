package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.paging.PagingData

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.NeonessTraining
import fr.elnobex.neoness.data.model.Training
import fr.elnobex.neoness.data.network.api.TrainingApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider

import kotlin.Pair

import kotlinx.coroutines.flow.Flow

/**
 * Main interface used to access training data.
 */
interface TrainingRepository {
    //Observeur on the network events.
    val networkStates: LiveData<NetworkEvent>

    //Fetch neoness trainings from back-end
    suspend fun getTrainings(): NeonessTraining?

    //Fetch neoness training details from back-end
    suspend fun getTrainingDetails(trainingId: Int, isFromDetailView: Boolean): Training?

    //Fetch neoness trainings from local database
    suspend fun getTrainingsFromDB(): NeonessTraining?

    //Fetch neoness training details from local database
    suspend fun getTrainingFromDB(id: Int): Training?

    //Fetch neoness trainings from back-end with filters applied
    suspend fun getFilterTrainings(
        page: Int,
        jsonObject: JsonObject
    ): LiveData<Pair<Int, List<MinimalTraining>>>

    //Fetch neoness trainings from back-end with filters applied as a paging flow
    suspend fun getFilterTrainings(jsonObject: JsonObject): Flow<PagingData<MinimalTraining>>

    //Fetch neoness trainings from local database with filters applied
    suspend fun getAllTrainingsFromDB(jsonObject: JsonObject?): List<MinimalTraining>

    //Send training feedback to back-end
    suspend fun postTrainingFeedback(trainingId: Int, jsonObject: JsonObject): Boolean

    //Fetch favoris trainings from back-end
    suspend fun getFavoriteTrainings(): List<MinimalTraining>?

    //Fetch favoris trainings from local database
    suspend fun fetchFavoriteTrainingsFromDB(jsonObject: JsonObject?): List<MinimalTraining>

    //Fetch favoris trainings from back-end with filters applied
    suspend fun getFilterFavoriteTrainings(
        body: JsonObject,
        page: Int
    ): LiveData<Pair<Int, List<MinimalTraining>>>

    //Fetch favoris trainings from back-end with filters applied as a paging flow
    suspend fun getFilterFavoriteTraining(requestBody: JsonObject): Flow<PagingData<MinimalTraining>>

    //Add to or remove training from favoris list.
    suspend fun addOrRemoveFavoriteTraining(id: Int): Boolean

    /**
     * Builds the implementation from positional arguments, so order and count matter, not names.
     */
    companion object: Provider<TrainingRepository>() {
        override fun create(args: Array<out Any?>): TrainingRepository {
            // Exactly two arguments are accepted; any other count throws IllegalArgumentException.
            require(args.size == 2) { "args size must be 1" }
            // Each type check runs before its cast, so a wrong type fails with this message rather
            // than a ClassCastException.
            require(args[0] is TrainingApi) { "args[0] must be a TrainingApi" }
            val api = args[0] as TrainingApi
            // The database must come second; passing (database, api) fails at the first type
            // check.
            require(args[1] is NeonessDatabase) { "args[1] is not NeonessDatabase"}
            val database = args[1] as NeonessDatabase
            return TrainingRepositoryImpl(api, database)
        }

    }


}
