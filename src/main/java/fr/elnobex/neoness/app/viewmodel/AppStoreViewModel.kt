/*
 * Exposes the app-store update check to the UI. The nested Factory builds a Retrofit AppStoreApi
 * with custom Gson type adapters over the client from HttpClientManager, and wraps it in the
 * repository that backs the ViewModel. Observers get network status through networkEvent, while
 * fetchAppStoreUpdate() delivers its result through a callback.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.google.gson.GsonBuilder

import fr.elnobex.neoness.data.model.AppStoreUpdate
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.AppStoreApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.network.http.getFrom
import fr.elnobex.neoness.data.repository.AppStoreRepository

import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AppStoreViewModel(
    private val repository: AppStoreRepository
) : ViewModel() {

    private val _appStates = MutableLiveData<NetworkEvent>()
    val networkEvent: LiveData<NetworkEvent>

    init {
        // The mediator copies each new value from either source, so observers see the latest event
        // from whichever source emitted last. It observes its sources only while networkEvent has
        // an active observer.
        networkEvent = MediatorLiveData<NetworkEvent>().also { mediator ->
            mediator.addSource(_appStates) { mediator.value = it }
            mediator.addSource(repository.networkEvents) { mediator.value = it }
        }
    }

    class Factory(context: Context) : ViewModelProvider.NewInstanceFactory() {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) = AppStoreViewModel(repository) as T

        private val repository: AppStoreRepository

        init {
            val httpManager = HttpClientManager.getFrom(context)
            val retrofit = Retrofit.Builder()
                .baseUrl("https://backend.example/api/")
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
                .client(httpManager.client)
                .build()
                .create(AppStoreApi::class.java)

            repository = AppStoreRepository.get(retrofit)
        }

    }

    fun fetchAppStoreUpdate(callback: (AppStoreUpdate?) -> Unit) {
        // viewModelScope is cancelled when the ViewModel is cleared, so the callback may not run
        // if the fetch is still pending. When it does run, it gets whatever the repository
        // returns, possibly null.
        viewModelScope.launch {
            callback(repository.getAppStoreUpdate())
        }
    }

}
