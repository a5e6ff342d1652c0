/*
 * Declares the contract for exercise data. Its companion Provider builds an ExerciseRepositoryImpl
 * from an ExerciseApi and a NeonessDatabase passed as untyped arguments. Lists come in two shapes:
 * a paging Flow, or a page-number call that returns LiveData of an Int paired with a list. Members
 * named FromDB have the same result types as their other counterparts. Network progress is exposed
 * through networkStates.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import androidx.paging.PagingData
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Exercise
import fr.elnobex.neoness.data.model.MinimalExercise
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.network.api.ExerciseApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider
import kotlinx.coroutines.flow.Flow

interface ExerciseRepository {

    companion object :
        Provider<ExerciseRepository>() {
        /**
         * Arguments must come as api then database, and any other count or type throws
         * IllegalArgumentException. The constructor call uses named parameters, so their order
         * there does not matter.
         */
        override fun create(args: Array<out Any?>): ExerciseRepository {
            if (args.size != 2) throw IllegalArgumentException("args size must be 1")

            val exerciseApi = args[0]
            if (exerciseApi !is ExerciseApi) throw IllegalArgumentException("args[0] must be a ExerciseApi")

            val database = args[1]
            if (database !is NeonessDatabase) throw IllegalArgumentException("args[1] is not NeonessDatabase")

            return ExerciseRepositoryImpl(
                database = database,
                exerciseApi = exerciseApi
            )
        }
    }

    suspend fun getAllExercise(requestBody: JsonObject?): Flow<PagingData<MinimalExercise>>

    val networkStates: LiveData<NetworkEvent>

    /**
     * A null result has to be handled by callers, as for getExerciseByIdFromDB below.
     */
    suspend fun getExerciseDetails(id: Int): Exercise?
    suspend fun getAllExercises(
        page: Int,
        requestBody: JsonObject
    ): LiveData<Pair<Int, List<MinimalExercise>>>

    /**
     * This takes the same id and returns the same result type as getExerciseTrainingByIdFromDB on
     * the next line.
     */
    suspend fun getSuggestedTrainingForExercise(id: Int): List<MinimalTraining>
    suspend fun getExerciseTrainingByIdFromDB(id: Int): List<MinimalTraining>
    suspend fun getExerciseByIdFromDB(exerciseId: Int): Exercise?
    suspend fun getAllExercisesFromDB(jsonObject: JsonObject?): List<MinimalExercise>
    /**
     * This overload pages by an explicit page number and emits (total pages, page items). The
     * overload below returns a paging flow instead.
     */
    suspend fun getFilterFavoriteExercise(
        body: JsonObject,
        page: Int
    ): LiveData<Pair<Int, List<MinimalExercise>>>

    /**
     * This paging-flow overload accepts a null requestBody, unlike the page-number overload above,
     * which requires a body.
     */
    suspend fun getFilterFavoriteExercise(requestBody: JsonObject?): Flow<PagingData<MinimalExercise>>
    suspend fun fetchFavoriteExercisesFromDB(requestBody: JsonObject?): List<MinimalExercise>
    suspend fun addOrRemoveFavoriteExercise(id: Int): Boolean
    /**
     * Unlike fetchFavoriteExercisesFromDB, this takes no filter body.
     */
    suspend fun getFavoriteExercises(): List<MinimalExercise>
}
