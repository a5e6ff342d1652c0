/*
 * Declares the authentication repository contract and, through its Provider companion, builds the
 * implementation from five positional arguments. Callers must pass the four DAOs and the API in a
 * fixed order. The create method checks each slot's type before casting and constructing
 * AuthenticationRepositoryImpl.
 */
package fr.elnobex.neoness.data.repository

import androidx.lifecycle.LiveData

import fr.elnobex.neoness.data.database.dao.FilterDao
import fr.elnobex.neoness.data.database.dao.OAuthTokenDao
import fr.elnobex.neoness.data.database.dao.TrainingFilterDao
import fr.elnobex.neoness.data.database.dao.UserDao
import fr.elnobex.neoness.data.network.api.AuthenticationApi
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Provider

interface AuthenticationRepository {
    companion object : Provider<AuthenticationRepository>() {
        override fun create(args: Array<out Any?>): AuthenticationRepository {
            // Any other count fails with IllegalArgumentException before a slot is read, so
            // args[4] is never out of bounds.
            require(args.size == 5) { "args size must be 5" }
            // Each require comes before its cast, so a wrong type fails with a message naming the
            // slot rather than a ClassCastException. For example, passing a UserDao first fails at
            // args[0].
            require(args[0] is OAuthTokenDao) { "args[0] is not OAuthTokenDao" }
            val oAuthTokenDao = args[0] as OAuthTokenDao
            require(args[1] is UserDao) { "args[1] is not UserDao" }
            val userDao = args[1] as UserDao
            require(args[2] is FilterDao) { "args[2] is not FilterDao" }
            val filterDao = args[2] as FilterDao
            require(args[3] is TrainingFilterDao) { "args[3] is not TrainingFilterDao" }
            val trainingFilterDao = args[3] as TrainingFilterDao
            require(args[4] is AuthenticationApi) { "args[4] is not AuthenticationApi" }
            val api = args[4] as AuthenticationApi
            return AuthenticationRepositoryImpl(oAuthTokenDao, userDao, filterDao, trainingFilterDao, api)
        }
    }

    suspend fun login(email: String, password: String): Int?

    suspend fun isUserLogged(): Boolean

    suspend fun removeAllToken()

    val networkStates: LiveData<NetworkEvent>

    suspend fun registerNonCustomer(
        firstName: String,
        lastName: String,
        gender: Int,
        dob: String,
        phoneNo: String,
        email: String,
        cguAccepted: Boolean,
        newsAccepted: Boolean,
        advertisingAccepted: Boolean
    ): Boolean

}
