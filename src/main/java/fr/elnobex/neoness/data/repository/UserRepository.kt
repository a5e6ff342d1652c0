/*
 * Declares the user data contract as suspend calls for the user, settings, account, bookings,
 * statistics, badges and tutorial video, plus a LiveData of NeonessUser and a LiveData of network
 * events. Its companion, a Provider, builds a UserRepositoryImpl from three positional arguments,
 * which must arrive in the order database, API, preferences.
 */
package fr.elnobex.neoness.data.repository

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.NeonessUser
import fr.elnobex.neoness.data.database.scheme.UserEntity
import fr.elnobex.neoness.data.model.Badge
import fr.elnobex.neoness.data.model.Book
import fr.elnobex.neoness.data.model.MinimalTraining
import fr.elnobex.neoness.data.model.PastEvent
import fr.elnobex.neoness.data.model.Statistics
import fr.elnobex.neoness.data.model.TutorialVideoResponse
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.network.api.UserApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider
import java.io.File

interface UserRepository {
    suspend fun fetchUserEntity(): UserEntity?
    suspend fun fetchUser(): User?
    fun fetchUserFromDatabase(): LiveData<NeonessUser?>
    suspend fun ping(status: (Int, String) -> Unit): Boolean
    suspend fun skipProfiling(): Boolean
    suspend fun updateTrainingSettings(autoPlay: Boolean, playSound: Boolean): Boolean
    suspend fun forgotPassword(email: String): Boolean
    suspend fun deleteAccount(): Boolean
    /**
     * Callers observe network outcomes here, and the interface exposes this stream only as
     * read-only LiveData.
     */
    val networkEvent: LiveData<NetworkEvent>
    suspend fun enableOrDisableSync(syncEnabled: Boolean): String?
    suspend fun enableOrDisablePush(isActivated: Boolean): Boolean
    suspend fun updateAvatar(image: File): JsonObject?
    suspend fun getSuggestedTraining(): List<MinimalTraining>?
    suspend fun getUpcomingSlots(): List<Book>?
    suspend fun getUpcomingCourses(): List<Book>?
    suspend fun postRatingForPastBook(id: Int, jsonObject: JsonObject): Boolean
    suspend fun sendView(id: Int, viewType: String): Boolean
    /**
     * The result is a pair of nullable values, or null as a whole, and the url argument may itself
     * be null.
     */
    suspend fun getPastEvents(url: String?): Pair<PastEvent?, String?>?
    suspend fun fetchStatistics(block: (Statistics?) -> Unit)
    suspend fun getBadges(): List<Badge>?
    suspend fun getTutorialVideo(): TutorialVideoResponse?

    companion object: Provider<UserRepository>() {
        // Checks the argument count, then safely casts each argument by position. A wrong count or
        // type throws IllegalArgumentException before the implementation is built.
        override fun create(args: Array<out Any?>): UserRepository {
            // Exactly three arguments are required, so passing only the database and the API fails
            // here.
            require(args.size == 3) { "args size must be 2" }
            val database = args[0] as? NeonessDatabase ?: throw IllegalArgumentException("args[0] is not NeonessDatabase")
            val api = args[1] as? UserApi ?: throw IllegalArgumentException("args[1] is not UserApi")
            // Preferences must come third. A null or non-SharedPreferences value fails the safe
            // cast and throws.
            val preferences = args[2] as? SharedPreferences ?: throw IllegalArgumentException("args[2] is not UserApi")
            return UserRepositoryImpl(database, api, preferences)
        }
    }
}
