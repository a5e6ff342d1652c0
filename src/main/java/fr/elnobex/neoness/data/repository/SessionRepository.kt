/*
 * Declares the session data contract: suspend calls to create, list and delete the user's sessions
 * and to fetch friends, plus a LiveData stream of network events. The companion builds the
 * implementation from a single SessionApi.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData
import fr.elnobex.neoness.data.model.UserSession
import fr.elnobex.neoness.data.model.UserSessionFriend
import fr.elnobex.neoness.data.network.api.SessionApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider

interface SessionRepository {

    val networkEvents: LiveData<NetworkEvent>

    suspend fun createSession(date: String, id: String?): Boolean

    suspend fun getUserSession(): List<UserSession>?

    suspend fun getFriends(): List<UserSessionFriend>?

    suspend fun deleteUserSession(id: Int): Boolean

    companion object : Provider<SessionRepository>() {
        override fun create(args: Array<out Any?>): SessionRepository {
            // Any argument count other than one, or a first argument that is not a SessionApi,
            // throws IllegalArgumentException, so the cast below cannot fail.
            require(args.size == 1) { "args size must be 1" }
            require(args[0] is SessionApi) { "args[0] is not SessionApi" }
            val api = args[0] as SessionApi
            return SessionRepositoryImpl(api)
        }
    }

}
