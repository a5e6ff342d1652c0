/*
 * Serves group-course and free-training data to the UI by passing every call to a
 * GroupCourseRepository. Results come back either as LiveData or through callbacks run in
 * viewModelScope. Network status from the repository and from a local mutable source is merged
 * into one observable stream. The nested Factory builds the chain once per factory instance:
 * database, then HTTP client manager, then a Gson-configured Retrofit API, then the repository,
 * which it hands to each view model it creates.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject

import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.GroupCourseApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.repository.GroupCourseRepository

import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GroupCourseViewModel(private val repository: GroupCourseRepository) : ViewModel() {
    companion object {
        private const val TAG = "GroupCourseViewModel"
    }

    /**
     * Local network-event source, merged into networkStates alongside the repository's events.
     */
    private val _appStates = MutableLiveData<NetworkEvent>()
    val networkStates: LiveData<NetworkEvent>
    val groupCourses: LiveData<Book>

    init {
        // Each addSource callback copies its value straight into the mediator, so observers see
        // both streams interleaved in emission order, and the most recent emission from either
        // source wins.
        networkStates = MediatorLiveData<NetworkEvent>().also { mediator ->
            mediator.addSource(_appStates) { mediator.value = it }
            mediator.addSource(repository.networkStates) { mediator.value = it }
        }

        // The liveData builder runs getHomeGroupCourses only once the result is observed. A null
        // result emits nothing, so observers get no value rather than a null.
        groupCourses = liveData {
            repository.getHomeGroupCourses()?.let {
                emit(it)
            }
        }
    }

    /**
     * emitSource forwards the repository's LiveData unchanged, including the Int half of each
     * pair. Each call builds a new LiveData, so callers observe the instance returned for that
     * page.
     */
    fun getAllGroupCourses(currentPage: Int, requestBody: JsonObject?): LiveData<Pair<Int, List<Book>>> = liveData {
        emitSource(repository.getAllGroupCourses(currentPage, requestBody))
    }

    fun getAllFreeTrainings(currentPage: Int, requestBody: JsonObject?): LiveData<Pair<Int, List<Book>>> = liveData {
        emitSource(repository.getAllFreeTrainings(currentPage, requestBody))
    }

    /**
     * The callback runs only on a non-null result, so on null the caller is never called back. The
     * two list lookups below follow the same pattern.
     */
    fun getGroupCourse(id: String, isFreeTraining: Boolean, block: (groupCourse: Book) -> Unit) {
        viewModelScope.launch {
            repository.getGroupCourse(id, isFreeTraining)?.let {
                block(it)
            }
        }
    }

    fun getSimilarBooks(id: String, block: (similarBooks: List<Book>) -> Unit) {
        viewModelScope.launch {
            repository.getSimilarBooks(id)?.let {
                block(it)
            }
        }
    }

    fun getLinkedBooks(id: String, block: (linkedBooks: List<Book>) -> Unit) {
        viewModelScope.launch {
            repository.getLinkedBooks(id)?.let {
                block(it)
            }
        }
    }

    /**
     * Unlike the lookups, block is always invoked with the repository's nullable result, so it
     * must handle null as well as true or false. isCancellingFromMyProfile defaults to false and
     * is passed through unchanged.
     */
    fun cancelBook(
        id: Int,
        isFreeTraining: Boolean,
        block: (success: Boolean?) -> Unit,
        isCancellingFromMyProfile: Boolean = false
    ) {
        viewModelScope.launch {
            block(repository.cancelBook(id, isFreeTraining, isCancellingFromMyProfile))
        }
    }

    /**
     * block receives whatever postSlotBooking returns, including null.
     */
    fun postSlotBooking(id: Int, block: (bookedSlot: Book?) -> Unit) {
        viewModelScope.launch {
            block(repository.postSlotBooking(id))
        }
    }

    fun postBooking(id: Int, block: (success: Boolean?) -> Unit) {
        viewModelScope.launch {
            block(repository.postBooking(id))
        }
    }

    /**
     * Dependencies are built eagerly, in dependency order. The DAOs come from the database, the
     * client manager needs those DAOs, and the repository needs the API built on that client.
     */
    class Factory(context: Context) : ViewModelProvider.NewInstanceFactory() {
        private val database: NeonessDatabase
        private val clientManager: HttpClientManager
        private val groupCourseRepository: GroupCourseRepository

        init {
            this.database = NeonessDatabase.get(context)
            this.clientManager =
                HttpClientManager[database.oAuthTokenDao, database.installationDao, database.userDao, database.filterDao, database.trainingFilterDao]
            this.groupCourseRepository =
                GroupCourseRepository[getApi(clientManager)]
        }

        private fun getApi(manager: HttpClientManager): GroupCourseApi {
            // Retrofit's create accepts only interfaces, so this throws IllegalArgumentException
            // before any building happens.
            if (!GroupCourseApi::class.java.isInterface) {
                throw IllegalArgumentException()
            }
            // These adapters control how the registered model types are read from API responses.
            val gson = GsonBuilder()
                .registerTypeAdapter(TrainingCategory::class.java, TrainingCategory)
                .registerTypeAdapter(StepType::class.java, StepType)
                .registerTypeAdapter(Boolean::class.java, User)
                .registerTypeAdapter(Coach::class.java, Coach)
                .registerTypeAdapter(TrainingRepetition::class.java, TrainingRepetition)
                .create()
            // The converter uses the Gson configured above. The OkHttp client comes from the
            // manager, so every request goes through that manager's client.
            val retrofit = Retrofit.Builder()
                .baseUrl("https://app.sportclub.example/api/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(manager.client)
                .build()
            return retrofit.create(GroupCourseApi::class.java)
        }

        /**
         * modelClass is ignored, and every created view model shares this factory's single
         * repository. The unchecked cast fails only where the result is used, if some other class
         * was requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return (GroupCourseViewModel(groupCourseRepository) as T)
        }
    }
}
