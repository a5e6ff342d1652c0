/*
 * Provides offers from the network and keeps a copy as a JSON string in SharedPreferences. The
 * offers LiveData calls the repository once it is observed and emits only a non-null list.
 * saveOffers writes the string under ARGS_OFFER, and getSavedOffers parses that same key back into
 * a list with Gson. The factory opens the preferences file and the database, builds the HTTP
 * client, and creates a Retrofit news API for the repository.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.Offer
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.NewsApi
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.repository.OfferRepository

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class OfferViewModel(private val repository: OfferRepository, private val preferences: SharedPreferences) : ViewModel() {


  /**
   * The liveData block starts on first observation. A null result emits nothing, so observers
   * never receive a value rather than an empty list.
   */
  val offers: LiveData<List<Offer>> = liveData {
    val result = repository.getOffers()
    if (result != null) {
      emit(result)
    }
  }

  /**
   * Stores the caller's string unchanged; passing null removes the key, and apply writes to disk
   * asynchronously.
   */
  fun saveOffers(offer: String?) {
    val editor = preferences.edit()
    editor.putString(ARGS_OFFER, offer)
    editor.apply()
  }

  fun getSavedOffers(): LiveData<List<Offer>> {
    // The anonymous TypeToken subclass keeps the List<Offer> element type, which erasure would
    // otherwise lose for Gson.
    val typeToken = object : TypeToken<List<Offer>>() {}.type
    val livedata = liveData {
      // With nothing saved, getString returns null and Gson returns null for null input, so the
      // block emits an empty list.
      val result = Gson().fromJson<List<Offer>>(preferences.getString(ARGS_OFFER, null), typeToken)
      emit(result ?: emptyList())
    }
    return livedata
  }

  class Factory(context: Context) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Must be the same file the saved offers are read from, because saveOffers and getSavedOffers
     * both use this instance.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)

    private val database = NeonessDatabase.get(context)
    private val clientManager =
      HttpClientManager.get(
        database.oAuthTokenDao, database.installationDao, database.userDao,
        database.filterDao, database.trainingFilterDao
      )

    /**
     * Built once per factory, so all OfferViewModels from one factory share this repository.
     */
    private val repository = run {
      val offerApi =
        Retrofit.Builder()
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
          .create(NewsApi::class.java)
      OfferRepository.get(offerApi)
    }


    /**
     * Ignores modelClass and always builds an OfferViewModel with the factory's repository and
     * preferences.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
      @Suppress("UNCHECKED_CAST")
      return OfferViewModel(repository, preferences) as T
    }
  }


  companion object {
    /**
     * The single preferences key that saveOffers writes and getSavedOffers reads.
     */
    const val ARGS_OFFER = "args_offer"
    private const val TAG = "OfferViewModel"
  }

}
