package fr.elnobex.neoness.data.repository

import androidx.core.content.edit
import com.batch.android.Batch
import fr.elnobex.neoness.data.database.scheme.UserEntity
import fr.elnobex.neoness.data.model.User
import fr.elnobex.neoness.data.model.toUserClubEntity
import fr.elnobex.neoness.data.model.toUserMotivationEntity
import fr.elnobex.neoness.data.model.toUserProfilingGoalEntity
import fr.elnobex.neoness.data.model.toUserSportEntity
import fr.elnobex.neoness.data.model.toUserSubscriptionOptionEntity
import fr.elnobex.neoness.data.model.toUserTrainingPlaceEntity
import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.unwrap
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserRepositoryImpl {

    /**
     * Runs on IO and returns null when the request or any local write throws, after reporting the
     * failure on the main thread.
     */
    suspend fun fetchUser(): User? = withContext(Dispatchers.IO) {
        try {
            // unwrap publishes the outcome to _networkStates and yields null when the call fails
            api.getUser().unwrap(_networkStates) { user ->
                database.userDao.insertUser(UserEntity(user))
                // Each list is written only when present and non-empty, so no DAO is called with
                // zero rows.
                if (!user.clubs.isNullOrEmpty()) {
                    // Only clubs are deduplicated before insertion; the other lists go in as
                    // received.
                    database.clubDao.insertUserClub(
                        *user.clubs.distinct().toUserClubEntity(user.id).toTypedArray()
                    )
                }
                if (!user.sports.isNullOrEmpty()) {
                    database.sportDao.insertUserSport(
                        *user.sports.toUserSportEntity(user.id).toTypedArray()
                    )
                }
                if (!user.goals.isNullOrEmpty()) {
                    database.profilingGoalDao.insertProfilingGoal(
                        *user.goals.toUserProfilingGoalEntity(user.id).toTypedArray()
                    )
                }
                if (!user.trainingPlaces.isNullOrEmpty()) {
                    database.trainingPlaceDao.insertUserTrainingPlace(
                        *user.trainingPlaces.toUserTrainingPlaceEntity(user.id).toTypedArray()
                    )
                }
                if (!user.motivations.isNullOrEmpty()) {
                    database.motivationDao.insertUserMotivation(
                        *user.motivations.toUserMotivationEntity(user.id).toTypedArray()
                    )
                }
                user.subscription?.subscriptionOptions?.let {
                    if (it.isNotEmpty()) {
                        database.subscriptionOptionDao.insertUserSubscriptionOption(
                            *it.toUserSubscriptionOptionEntity(user.id).toTypedArray()
                        )
                    }
                }
                Batch.User.editor()
                    .setIdentifier(user.hashId)
                    .save()
                // commit = true writes to disk synchronously, which is acceptable here because
                // this block runs on the IO dispatcher.
                preferences.edit(commit = true) {
                    // A user without training settings keeps auto play on.
                    putBoolean("arg_auto_play", user.trainingSettings?.hasAutoPlayEnabled ?: true)
                    putBoolean("arg_satisfaction", user.isAndroidSatisfaction_enabled)
                }
                // Listeners hear of the fetch only after every local write above has finished.
                withContext(Dispatchers.Main) {
                    notifyUserFetched()
                }
            }
        } catch (e: SocketTimeoutException) {
            withContext(Dispatchers.Main) {
                notifyTimeout()
            }
            null
        } catch (e: UnknownHostException) {
            withContext(Dispatchers.Main) {
                notifyUnknownHost()
            }
            null
        } catch (e: ApiException) {
            withContext(Dispatchers.Main) {
                notifyApiError(e)
            }
            null
        } catch (exception: java.lang.Exception) {
            withContext(Dispatchers.Main) {
                notifyError()
            }
            null
        }
    }
}
