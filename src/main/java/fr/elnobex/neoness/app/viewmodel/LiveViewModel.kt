/*
 * Loads live sessions and publishes network events from two sources as a single stream. The view
 * model merges its own event holder and the repository's events through a MediatorLiveData.
 * fetchLives runs the repository call on viewModelScope and passes on only a non-null response.
 * The factory builds the HTTP client from a context, then a Retrofit live API with custom Gson
 * adapters, and wraps it in the repository.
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

import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.LiveResponse
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.LiveApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.network.http.getFrom
import fr.elnobex.neoness.data.repository.LiveRepository

import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class LiveViewModel(repository: LiveRepository) : ViewModel() {

  /**
   * One of the two sources merged into networkEvent in the init block.
   */
  private val _appStates = MutableLiveData<NetworkEvent>()
  val networkEvent: LiveData<NetworkEvent>
  private val repository: LiveRepository

  init {
    this.repository = repository
    // MediatorLiveData only listens to its sources while it has an active observer, so events sent
    // with nobody observing are not forwarded.
    val mediator = MediatorLiveData<NetworkEvent>()
    // Both sources write to the same mediator, so whichever one emitted last is the value
    // observers see.
    mediator.addSource(_appStates) { mediator.setValue(it) }
    mediator.addSource(repository.networkEvents) { mediator.setValue(it) }
    networkEvent = mediator
  }

  fun fetchLives(block: (LiveResponse) -> Unit) {
    viewModelScope.launch {
      val result = repository.getLives()
      // A null response is dropped silently and block is not called; otherwise block runs on
      // viewModelScope's main dispatcher.
      result?.let(block)
    }
  }

  class Factory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Built once per factory and shared by every LiveViewModel it creates.
     */
    private val repository: LiveRepository = run {
      val clientManager = HttpClientManager.getFrom(context)

      val liveApi = Retrofit.Builder()
        .baseUrl("https://app.example/api/")
        .addConverterFactory(
          GsonConverterFactory.create(
            GsonBuilder()
              .registerTypeAdapter(TrainingCategory::class.java, TrainingCategory.Companion)
              .registerTypeAdapter(StepType::class.java, StepType.Companion)
              .registerTypeAdapter(Boolean::class.java, User.Companion)
              .registerTypeAdapter(Coach::class.java, Coach.Companion)
              .registerTypeAdapter(TrainingRepetition::class.java, TrainingRepetition.Companion)
              .create()
          )
        )
        .client(clientManager.client)
        .build()
        .create(LiveApi::class.java)
      LiveRepository.get(liveApi)
    }

    /**
     * create ignores modelClass and always returns a LiveViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      return LiveViewModel(repository) as T
    }
  }
}
