/*
 * Checks whether the installation record needs storing and tells the caller when it is settled,
 * with a factory that assembles the repository behind it. The check runs on the view model's
 * coroutine scope: an unchanged installation reports success at once, otherwise the repository
 * stores it first. The factory opens the database, builds an HTTP client from its DAOs, and
 * creates a Retrofit installation API with custom Gson adapters.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.google.gson.GsonBuilder

import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.InstallationApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.repository.InstallationRepository

import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class InstallationViewModel(private val repository: InstallationRepository) : ViewModel() {

  fun checkInstallation(onSuccess: (Any) -> Unit) {
    viewModelScope.launch {
      // Only an explicit false skips storing, and any other answer falls through to
      // storeInstallation.
      if (repository.hasInstallationChanged() == false) {
        onSuccess.invoke(true)
        return@launch
      }
      val result = repository.storeInstallation()
      // A null store result never invokes the callback, so the caller gets no answer in that case.
      if (result != null) {
        onSuccess.invoke(true)
      }
    }
  }

  /**
   * Exposes the repository's own stream directly, so network states come straight from the
   * repository.
   */
  val networkState: LiveData<NetworkEvent> = repository.networkStates

  class Factory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    private val database = NeonessDatabase.get(context)

    /**
     * Built once per factory, so every view model this factory creates shares one repository.
     */
    private val repository: InstallationRepository = run {
      val clientManager = HttpClientManager.get(
        database.oAuthTokenDao,
        database.installationDao,
        database.userDao,
        database.filterDao,
        database.trainingFilterDao
      )

      // Every Boolean in a response is read through the User.Companion adapter, not Gson's
      // default.
      val registrationApi = Retrofit.Builder()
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
        .create(InstallationApi::class.java)
      InstallationRepository.get(database.installationDao, registrationApi)
    }

    /**
     * Ignores modelClass and always returns an InstallationViewModel through an unchecked cast.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      @Suppress("UNCHECKED_CAST")
      return InstallationViewModel(repository) as T
    }
  }
}
