/*
 * Keeps the session and onboarding flags in SharedPreferences and runs login and non-customer
 * registration through AuthenticationRepository. Local validation failures and repository network
 * errors reach callers through the single errors LiveData. The nested Factory builds the Gson,
 * Retrofit API and repository from the app database, then hands them to each ViewModel it creates.
 * A successful login writes the profiling flag and then the logged-in flag before its callback
 * runs, and isUserLogged needs both flags to be true.
 */
package fr.elnobex.neoness.app.viewmodel

import android.content.Context
import android.content.SharedPreferences
import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewModelScope
import com.batch.android.Batch
import com.google.gson.GsonBuilder
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.convertDateToDesiredFormat
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.StepType
import fr.elnobex.neoness.data.model.TrainingCategory
import fr.elnobex.neoness.data.model.TrainingRepetition
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.AuthenticationApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.network.http.HttpClientManager
import fr.elnobex.neoness.data.repository.AuthenticationRepository
import fr.elnobex.neoness.data.utility.Event
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AuthenticationViewModel(
    private val preferences: SharedPreferences,
    private val authenticationRepository: AuthenticationRepository
) : ViewModel() {

    /**
     * Relayed into _errors by the init block; nothing in this class posts to it.
     */
    private val _appErrors = MutableLiveData<Event<Int>>()

    /**
     * Merges three inputs: the values of _appErrors, repository NetworkEvent.Error results, and
     * the validation errors that login and registerNonCustomer post directly.
     */
    private val _errors = MediatorLiveData<Event<Int>>()
    val errors: LiveData<Event<Int>> = _errors

    /**
     * Consecutive events that are equal by equals are dropped, so observers see only changes of
     * state.
     */
    val networkStates: LiveData<NetworkEvent> = authenticationRepository.networkStates.distinctUntilChanged()

    init {
        _errors.addSource(_appErrors) { _errors.postValue(it) }
        // Observes the raw repository stream rather than networkStates, so two identical errors in
        // a row both reach errors. MediatorLiveData only observes its sources while errors has an
        // active observer.
        _errors.addSource(authenticationRepository.networkStates) {
            // Only error events are forwarded, wrapped so each resource id is handled once; other
            // network states are ignored here.
            if (it is NetworkEvent.Error) _errors.postValue(Event(it.res))
        }
    }

    /**
     * All wiring happens when the factory is constructed. create ignores modelClass and always
     * returns an AuthenticationViewModel, so it should only be used for that class.
     */
    class Factory(context: Context) : ViewModelProvider.NewInstanceFactory() {

        /**
         * Same file name as the USER_SHARED_PREFERENCE constant below, so the flag constants read
         * and write this file.
         */
        private val preferences: SharedPreferences = context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE)
        private val authDao = NeonessDatabase.get(context).getOAuthTokenDao()
        private val userDao = NeonessDatabase.get(context).getUserDao()
        private val filterDao = NeonessDatabase.get(context).getFilterDao()
        private val trainingFilterDao = NeonessDatabase.get(context).getTrainingFilterDao()
        private val installationDao = NeonessDatabase.get(context).getInstallationDao()
        private val repository: AuthenticationRepository

        init {
            val client = HttpClientManager.get(authDao, installationDao, userDao, filterDao, trainingFilterDao)
            // The adapter registered for Boolean::class.java, which is the primitive boolean type,
            // applies to every such field that this Gson parses, not only to User.
            val gson = GsonBuilder()
                .registerTypeAdapter(TrainingCategory::class.java, TrainingCategory.Companion)
                .registerTypeAdapter(StepType::class.java, StepType.Companion)
                .registerTypeAdapter(Boolean::class.java, User.Companion)
                .registerTypeAdapter(Coach::class.java, Coach.Companion)
                .registerTypeAdapter(TrainingRepetition::class.java, TrainingRepetition.Companion)
                .create()
            val api = Retrofit.Builder()
                .baseUrl("https://app.fitness-club.example/api/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client.client)
                .build()
                .create(AuthenticationApi::class.java)
            repository = AuthenticationRepository.get(
                authDao,
                userDao,
                filterDao,
                trainingFilterDao,
                api
            )
        }

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return AuthenticationViewModel(preferences, repository) as T
        }
    }

    fun isUserLogged(): Boolean {
        // The two defaults differ: a logged-in user with no stored profiling flag gets false here,
        // while isProfilingDone returns true for the same state.
        return preferences.getBoolean(IS_USER_LOGGED_IN, false) && preferences.getBoolean(IS_DONE_PROFILING, false)
    }

    fun isGroupTrainingLivePopUpClosed(): Boolean {
        return preferences.getBoolean(IS_SHOW_GROUP_TRAINING_LIVE_POPUP, false)
    }

    /**
     * The preferences are cleared synchronously, but the token removal runs later, so tokens may
     * still be stored when this returns; it is not cancelled when the screen that asked leaves.
     */
    fun removeAllToken() {
        // Clears the identifier held by the Batch SDK, so pushes are no longer tied to the
        // previous account.
        Batch.User.editor().setIdentifier(null).save()
        preferences.edit().putBoolean(IS_USER_LOGGED_IN, false).apply()
        preferences.edit().putBoolean(IS_NOTIFICATION_CHECKED, false).apply()
        preferences.edit().putBoolean(IS_SHOW_GROUP_TRAINING_LIVE_POPUP, false).apply()
        // Putting a null string removes the key, so a later getString returns its default.
        preferences.edit().putString("args_offer", null).apply()
        // With both flags now false, isUserLogged returns false at once.
        setUserProfilingDone(false)
        viewModelScope.launch(NonCancellable) { authenticationRepository.removeAllToken() }
    }

    /**
     * An absent key counts as a first launch, until setTutorialAsPassed writes false.
     */
    fun isFirstLaunch(): Boolean {
        return preferences.getBoolean(IS_FIRST_LAUNCH, true)
    }

    /**
     * Returns true when nothing has been stored yet.
     */
    fun isProfilingDone(): Boolean {
        return preferences.getBoolean(IS_DONE_PROFILING, true)
    }

    fun isTutorialVideoSeen(): Boolean {
        return preferences.getBoolean(IS_TUTORIAL_VIDEO_SEEN, false)
    }

    fun isTutorialVideoPopUpSeen(): Boolean {
        return preferences.getBoolean(IS_TUTORIAL_VIDEO_POP_UP_SEEN, false)
    }

    /**
     * Returns true when nothing has been stored yet.
     */
    fun isLoginFirstTime(): Boolean {
        return preferences.getBoolean(IS_LOGIN_FIRST_TIME, true)
    }

    fun setTutorialAsPassed() {
        preferences.edit().putBoolean(IS_FIRST_LAUNCH, false).apply()
    }

    fun setUserLoggedIn() {
        preferences.edit().putBoolean(IS_USER_LOGGED_IN, true).apply()
    }

    fun setIsTutorialVideoSeen(isTutorialVideoSeen: Boolean) {
        preferences.edit().putBoolean(IS_TUTORIAL_VIDEO_SEEN, isTutorialVideoSeen).apply()
    }

    fun setIsTutorialVideoPopUpSeen(isTutorialVideoPopUpSeen: Boolean) {
        preferences.edit().putBoolean(IS_TUTORIAL_VIDEO_POP_UP_SEEN, isTutorialVideoPopUpSeen).apply()
    }

    fun setIsLoginFirstTime(isLoginFirstTime: Boolean) {
        preferences.edit().putBoolean(IS_LOGIN_FIRST_TIME, isLoginFirstTime).apply()
    }

    fun setUserProfilingDone(isProfilingDone: Boolean) {
        preferences.edit().putBoolean(IS_DONE_PROFILING, isProfilingDone).apply()
    }

    fun setIsGroupTrainingLivePopUpClosed() {
        preferences.edit().putBoolean(IS_SHOW_GROUP_TRAINING_LIVE_POPUP, true).apply()
    }

    fun login(email: String, password: String, success: (profilingCompleted: Int?) -> Unit) {
        when {
            // Checks run in order and only the first failure is posted: an empty email gives
            // login_error_empty_mail, not the format error, and the password is checked only once
            // the email passes.
            email.isBlank() -> _errors.postValue(Event(R.string.login_error_empty_mail))
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> _errors.postValue(Event(R.string.login_error_mail_format))
            password.isBlank() -> _errors.postValue(Event(R.string.login_error_empty_password))
            else -> viewModelScope.launch {
                // A null result skips the whole block, so no flags are written and success is not
                // called. No error is posted from here.
                authenticationRepository
                    .login(email, password)
                    ?.let {
                        // Only 0 marks profiling as not done; any other value, negative ones
                        // included, marks it done. success receives the raw value.
                        if (it == 0) setUserProfilingDone(false)
                        else setUserProfilingDone(true)
                        // Written after the profiling flag, so isUserLogged can already be true
                        // when success runs.
                        setUserLoggedIn()
                        success(it)
                    }
            }
        }
    }

    fun registerNonCustomer(firstName: String, lastName: String, gender: Int, dob: String, phoneNo: String, email: String, cguAccepted: Boolean, newsAccepted: Boolean, advertisingAccepted: Boolean, success: (isSuccess: Boolean) -> Unit) {
        // phoneNo and gender are not checked, so a blank phone number passes.
        if (firstName.isBlank() || lastName.isBlank() || dob.isBlank() || email.isBlank()) {
            _errors.postValue(Event(R.string.error_registration_mandatory_fields_missing))
            return
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _errors.postValue(Event(R.string.error_registration_invalid_email))
            return
        }

        // Checked last, so missing fields or a bad email are reported before terms that were not
        // accepted.
        if (!cguAccepted) {
            _errors.postValue(Event(R.string.error_registration_cgu_not_accepted))
            return
        }

        // The date is converted from "dd/MM/yyyy" to "yyyy-MM-dd" before sending, e.g.
        // "05/03/1990" becomes "1990-03-05". success is called with whatever the repository
        // returns, false included, and no flags are changed.
        viewModelScope.launch {
            authenticationRepository
                .registerNonCustomer(
                    firstName,
                    lastName,
                    gender,
                    dob.convertDateToDesiredFormat("dd/MM/yyyy", "yyyy-MM-dd"),
                    phoneNo,
                    email,
                    cguAccepted,
                    newsAccepted,
                    advertisingAccepted
                ).let { success(it) }
        }
    }

    companion object {
        @JvmField
        val USER_SHARED_PREFERENCE = "user_shared_preference"

        @JvmField
        val IS_FIRST_LAUNCH = "is_first_launch"

        @JvmField
        val IS_USER_LOGGED_IN = "is_user_logged_in"

        @JvmField
        val IS_DONE_PROFILING = "is_done_profiling"

        @JvmField
        val IS_TUTORIAL_VIDEO_SEEN = "is_tutorial_video_seen"

        @JvmField
        val IS_TUTORIAL_VIDEO_POP_UP_SEEN = "is_tutorial_video_pop_up_seen"

        @JvmField
        val IS_LOGIN_FIRST_TIME = "is_login_first_time"

        @JvmField
        val IS_NOTIFICATION_CHECKED = "is_notification_checked"

        @JvmField
        val IS_SHOW_GROUP_TRAINING_LIVE_POPUP = "is_show_group_training_live_popup"
    }
}
