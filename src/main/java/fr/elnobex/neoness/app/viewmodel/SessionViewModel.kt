/*
 * Gives the UI access to user sessions and friends. Each public method launches a repository call
 * in viewModelScope and passes the result to a callback, so the callback runs later. The
 * coroutines are cancelled when the view model is cleared. Network events from the repository are
 * relayed through a MediatorLiveData. The nested Factory builds one Retrofit-backed repository and
 * hands it to every view model it creates.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.google.gson.GsonBuilder

import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.model.UserSession
import fr.elnobex.neoness.data.model.UserSessionFriend
import fr.elnobex.neoness.data.network.api.SessionApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.network.http.getFrom
import fr.elnobex.neoness.data.repository.SessionRepository

import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SessionViewModel(
    private val repository: SessionRepository
) : ViewModel() {


    // Network events forwarded from the repository
    val networkEvent: LiveData<NetworkEvent> = MediatorLiveData<NetworkEvent>().also { result ->
        result.addSource(repository.networkEvents) { result.value = it }
    }

    /**
     * The callback runs only when getUserSession returns a non-null list. On null the caller gets
     * no callback at all, so code waiting on it must not depend on being called.
     */
    fun fetchUserSession(block: (List<UserSession>) -> Unit) {
        viewModelScope.launch {
            repository.getUserSession()?.let(block)
        }
    }

    /**
     * Unlike the fetch methods, the callback always runs here with whatever Boolean the repository
     * returns.
     */
    fun deleteUserSession(id: Int, block: (Boolean) -> Unit) {
        viewModelScope.launch {
            block(repository.deleteUserSession(id))
        }
    }

    /**
     * As with fetchUserSession, a null result from the repository means the callback is skipped.
     */
    fun getFriends(block: (List<UserSessionFriend>) -> Unit) {
        viewModelScope.launch{
            repository.getFriends()?.let(block)
        }
    }

    /**
     * The nullable id is passed to the repository unchanged.
     */
    fun createSession(date: String, id: String?, block: (Boolean) -> Unit) {
        viewModelScope.launch{
            block (repository.createSession(date, id))
        }
    }

    /* Creates the view model with a repository backed by the session API */
    class Factory(
        context: Context
    ) : ViewModelProvider.NewInstanceFactory() {

        /**
         * The repository is built once, when the factory is constructed, and is shared by every
         * view model this factory creates. Gson uses the registered type adapters, and requests go
         * through the HTTP client taken from the given context.
         */
        private val repository: SessionRepository = SessionRepository.get(
            Retrofit.Builder()
                .baseUrl("https://app.fitness-service.example/api/")
                .addConverterFactory(
                    GsonConverterFactory.create(
                    GsonBuilder()
                        .registerTypeAdapter(TrainingCategory::class.java, TrainingCategory)
                        .registerTypeAdapter(StepType::class.java, StepType)
                        .registerTypeAdapter(Boolean::class.java, User)
                        .registerTypeAdapter(Coach::class.java, Coach)
                        .registerTypeAdapter(TrainingRepetition::class.java, TrainingRepetition)
                        .create()
                )
            )
                .client(HttpClientManager.getFrom(context).client).build()
                .create(SessionApi::class.java)
        )

        /**
         * This returns a SessionViewModel whatever modelClass is requested; the cast is unchecked.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SessionViewModel(
                repository
            ) as T
        }
    }
}
