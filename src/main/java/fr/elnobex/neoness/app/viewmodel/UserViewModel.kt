/*
 * Exposes the user's profile, bookings, badges, statistics and settings to the UI. Most methods
 * launch a coroutine in viewModelScope, call UserRepository and hand a non-null result to a
 * callback from the caller. Errors from the repository's network events are funnelled into the
 * error LiveData. The user LiveData comes from the local database and triggers a network fetch
 * when no row is present. Avatar changes always go through a file, and the nested Factory builds
 * the Retrofit API, database and repository that the view model needs.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.util.Patterns
import androidx.core.content.FileProvider
import androidx.core.content.edit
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
import fr.elnobex.neoness.data.database.scheme.NeonessUser
import fr.elnobex.neoness.data.database.scheme.UserEntity
import fr.elnobex.neoness.data.model.Badge
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.PastEvent
import fr.elnobex.neoness.data.model.Statistics
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.TutorialVideoResponse
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.UserApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.network.http.getFrom
import fr.elnobex.neoness.data.repository.UserRepository
import fr.elnobex.neoness.data.utility.Event
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.create
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The constructor is internal, so instances are meant to come from Factory, which supplies the
 * repository and the same SharedPreferences it gave the repository.
 */
class UserViewModel internal constructor(
    internal val repository: UserRepository,
    private val preferences: SharedPreferences
) : ViewModel() {

    /**
     * ARG_AUTO_PLAY and ARG_PLAY_SOUND are the SharedPreferences keys read and written by the
     * training-setting methods below.
     */
    companion object {
        private const val TAG = "UserViewModel"
        const val ARG_SATISFACTION = "arg_satisfaction"
        const val ARG_AUTO_PLAY = "arg_auto_play"
        const val ARG_PLAY_SOUND = "arg_play_sound"
    }

    /**
     * Holds the file most recently made by createTempFile, while uri is overwritten both by
     * createTempFile and by checkIsValidUri, so it reflects whichever ran last.
     */
    private var tempFile: File? = null
    var uri: Uri? = null
    /**
     * Receives the empty-Uri error from checkIsValidUri; it is separate from the error LiveData
     * below.
     */
    private val _appErrors = MutableLiveData<Event<Int>>()

    val networkEvents = repository.networkEvent

    /**
     * Only NetworkEvent.Error is forwarded, with its resource id wrapped in an Event; every other
     * network event is ignored here.
     */
    val error = MediatorLiveData<Event<Int>>().apply {
        addSource(networkEvents) { event ->
            if (event is NetworkEvent.Error) {
                postValue(Event(event.res))
            }
        }
    }

    val imagePickerPosition = MutableLiveData<Int>()

    /**
     * A null position is dropped, so observers keep the last posted position.
     */
    fun updateImagePickerPosition(position: Int?) {
        if (position != null) {
            imagePickerPosition.postValue(position)
        }
    }

    /**
     * The file sits in filesDir with a timestamped name, and the authority packageName +
     * ".provider" must match a FileProvider declared for the app. On IOException the method
     * returns null and leaves tempFile and uri as they were.
     */
    fun createTempFile(context: Context): Uri? {
        return try {
            tempFile = File.createTempFile("user_${System.currentTimeMillis()}", ".jpg", context.filesDir)
            uri = FileProvider.getUriForFile(context, context.packageName + ".provider", tempFile!!)
            Log.d(TAG, uri?.toString() ?: "No Uri found")
            uri
        } catch (e: IOException) {
            Log.e(TAG, "Can not create temp file", e)
            null
        }
    }

    /**
     * Fails with IllegalStateException when the resolver returns no stream for the Uri, instead of
     * returning an empty file.
     */
    private fun createFileFromUri(context: Context, uri: String): File {
        val inputStream = context.contentResolver.openInputStream(Uri.parse(uri))
            ?: throw IllegalStateException("No data available for $uri")
        // The whole stream is read into memory before it is written to a
        // new file in the cache directory.
        val inputData = inputStream.use { it.readBytes() }
        // Each call makes a new timestamped file in cacheDir, so repeated picks never overwrite
        // each other.
        return File.createTempFile("user_${System.currentTimeMillis()}", ".jpg", context.cacheDir).also {
            FileOutputStream(it).use { fos -> fos.write(inputData) }
        }
    }

    /**
     * A null or empty string only posts an error and uploads nothing. Otherwise the content is
     * copied to a local file and uploaded. uri is updated straight away, before the asynchronous
     * upload has finished.
     */
    fun checkIsValidUri(context: Context, uriString: String?, block: (String) -> Unit) {
        if (uriString.isNullOrEmpty()) {
            _appErrors.postValue(Event(fr.elnobex.neoness.R.string.error_uri_empty))
        } else {
            updateAvatar(createFileFromUri(context, uriString), block)
            this.uri = Uri.parse(uriString)
        }
    }

    /**
     * The builder runs when first observed and emits at most once; a null result means observers
     * never get a value.
     */
    val suggestedTrainings = liveData {
        val data = repository.getSuggestedTraining()
        data?.let { emit(it) }
    }

    /**
     * A non-null local row is posted as the user. When the database emits null, fetchUser is
     * started, but its result goes to currentUser, so user only changes when the database source
     * emits again.
     */
    private val _user = MediatorLiveData<NeonessUser>().apply {
        addSource(repository.fetchUserFromDatabase()) { userLocal ->
            if (userLocal != null) {
                postValue(userLocal)
            } else {
                fetchUser()
            }
        }
    }

    val user: LiveData<NeonessUser>
        get() = _user

    private val _currentUser = MutableLiveData<User>()
    val currentUser: LiveData<User>
        get() = _currentUser

    /**
     * Posts whatever the repository returns, including null, to currentUser.
     */
    fun fetchUser() {
        viewModelScope.launch {
            val responseData = repository.fetchUser()
            _currentUser.postValue(responseData)
        }
    }

    /**
     * Like the other callback methods here, block is skipped when the repository returns null, so
     * the caller gets no call at all in that case.
     */
    fun fetchSuggestedTraining(block: (List<MinimalTraining>) -> Unit) {
        viewModelScope.launch {
            repository.getSuggestedTraining()?.let(block)
        }
    }

    fun getUpcomingCourses(block: (List<Book>) -> Unit) {
        viewModelScope.launch {
            repository.getUpcomingCourses()?.let(block)
        }
    }

    fun getUpcomingSlots(block: (List<Book>) -> Unit) {
        viewModelScope.launch {
            repository.getUpcomingSlots()?.let(block)
        }
    }

    fun getPastEvents(url: String?, block: (Pair<PastEvent?, String?>) -> Unit) {
        viewModelScope.launch { repository.getPastEvents(url)?.let(block) }
    }

    fun fetchUser(block: (User) -> Unit) {
        viewModelScope.launch { repository.fetchUser()?.let(block) }
    }

    /**
     * Reads the LiveData's current value once without observing it, so block runs only if a value
     * is already held.
     */
    fun fetchUserFromDatabase(block: (NeonessUser) -> Unit) {
        viewModelScope.launch { repository.fetchUserFromDatabase().value?.let(block) }
    }

    /**
     * A null file is ignored. On success block gets the response's "avatar" entry turned into a
     * string with toString.
     */
    fun updateAvatar(file: File?, block: (String) -> Unit) {
        if (file != null) viewModelScope.launch {
            repository.updateAvatar(file)?.let {
                block(it["avatar"].toString())
            }
        }
    }

    /**
     * status is passed through to the repository, and block runs only when ping returns true.
     */
    fun ping(block: () -> Unit, status: (Int, String) -> Unit) {
        viewModelScope.launch {
            if (repository.ping(status)) {
                block()
            }
        }
    }

    /**
     * The report is sent after the delay, 3000 ms by default, and is dropped if viewModelScope is
     * cancelled first.
     */
    fun sendView(id: Int, viewType: String, delayInMilliSecs: Long = 3000L) {
        viewModelScope.launch {
            delay(delayInMilliSecs)
            repository.sendView(id, viewType)
        }
    }

    fun enableOrDisablePush(isActivated: Boolean, block: (Boolean) -> Unit) {
        viewModelScope.launch { block(repository.enableOrDisablePush(isActivated)) }
    }

    fun fetchUserBadges(block: (List<Badge>) -> Unit) {
        viewModelScope.launch { repository.getBadges()?.let(block) }
    }

    fun fetchStatistics(block: (Statistics?) -> Unit) {
        viewModelScope.launch {
            repository.fetchStatistics(block)
        }
    }

    fun postRatingForPastBook(id: Int, requestBody: JsonObject, block: (Boolean) -> Unit) {
        viewModelScope.launch { block(repository.postRatingForPastBook(id, requestBody)) }
    }

    /**
     * Validation runs before any network call: for example, "a@b" that fails
     * Patterns.EMAIL_ADDRESS calls error at once with the resource id, and success is never
     * called.
     */
    fun forgotPassword(email: String, success: (Boolean) -> Unit, error: (Int) -> Unit) {
        if (email.isBlank() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            error(fr.elnobex.neoness.R.string.error_forgot_password_email_empty_or_invalid)
        } else {
            viewModelScope.launch { success(repository.forgotPassword(email)) }
        }
    }

    fun fetchTutorialVideo(block: (TutorialVideoResponse) -> Unit) {
        viewModelScope.launch {
            repository.getTutorialVideo()?.let(block)
        }
    }

    fun enableOrDisableSync(isSyncEnabled: Boolean, success: (String) -> Unit) {
        viewModelScope.launch { repository.enableOrDisableSync(isSyncEnabled)?.let(success) }
    }

    fun skipProfiling(block: (Boolean) -> Unit) {
        viewModelScope.launch { block(repository.skipProfiling()) }
    }

    fun fetchUserEntity(block: (UserEntity) -> Unit) {
        viewModelScope.launch { repository.fetchUserEntity()?.let(block) }
    }

    /**
     * commit = true writes the value synchronously, so a read right after sees it.
     */
    fun saveAutoPlay(autoPlay: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(ARG_AUTO_PLAY, autoPlay)
        }
    }

    /**
     * Returns true when the key has never been saved.
     */
    fun isAutoPlay(): Boolean {
        return preferences.getBoolean(ARG_AUTO_PLAY, true)
    }

    fun savePlaySound(playSound: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(ARG_PLAY_SOUND, playSound)
        }
    }

    fun isPlaySound(): Boolean {
        return preferences.getBoolean(ARG_PLAY_SOUND, true)
    }

    /**
     * Sends both flags to the server only; the local preferences are not changed here.
     */
    fun updateTrainingSettings(autoPlay: Boolean, playSound: Boolean, block: (Boolean) -> Unit) {
        viewModelScope.launch { block(repository.updateTrainingSettings(autoPlay, playSound)) }
    }

    fun deleteAccount(block: (Boolean) -> Unit) {
        viewModelScope.launch { block(repository.deleteAccount()) }
    }

    /**
     * Preferences, database and repository are built once per factory instance and reused by every
     * view model it creates.
     */
    class Factory internal constructor(context: Context) : ViewModelProvider.NewInstanceFactory() {

        private val preferences = context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)
        private val database = NeonessDatabase.get(context)

        /**
         * Running inside HttpClientManager gives access to its client for the Retrofit builder.
         */
        private val repository: UserRepository = HttpClientManager.getFrom(context).run {
            // Retrofit services must be declared as interfaces
            if (!UserApi::class.java.isInterface) throw IllegalArgumentException()
            // The custom adapters replace Gson's default handling for these types, including every
            // Boolean field, which goes through User.Companion.
            val api = Retrofit.Builder()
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
                .client(client)
                .build()
                .create<UserApi>()
            UserRepository.get(database, api, preferences)
        }

        /**
         * modelClass is ignored and a UserViewModel is always returned with an unchecked cast to
         * T.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return UserViewModel(repository, preferences) as T
        }
    }
}
