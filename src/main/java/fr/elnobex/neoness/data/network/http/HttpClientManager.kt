package fr.elnobex.neoness.data.network.http

import fr.elnobex.neoness.data.database.dao.FilterDao
import fr.elnobex.neoness.data.database.dao.InstallationDao
import fr.elnobex.neoness.data.database.dao.OAuthTokenDao
import fr.elnobex.neoness.data.database.dao.TrainingFilterDao
import fr.elnobex.neoness.data.database.dao.UserDao
import fr.elnobex.neoness.data.utility.Provider
import okhttp3.Authenticator
import okhttp3.OkHttpClient

/**
 * Implementations also act as OkHttp Authenticator.
 */
interface HttpClientManager: Authenticator {
    var client: OkHttpClient
    companion object: Provider<HttpClientManager>() {
        override fun create(args: Array<Any?>): HttpClientManager {
            // Exactly five arguments; any other count fails here before any cast.
            require(args.size == 5) {
                "args size must be 5"
            }
            // Arguments are positional and fixed as token, installation, user, filter, then
            // training filter DAO; a null or mistyped entry throws IllegalArgumentException naming
            // its index.
            return HttpClientManagerImpl(
                args[0] as? OAuthTokenDao
                    ?: throw IllegalArgumentException("args[0] is not OAuthTokenDao"),
                args[1] as? InstallationDao
                    ?: throw IllegalArgumentException("args[1] is not InstallationDao"),
                args[2] as? UserDao
                    ?: throw IllegalArgumentException("args[2] is not UserDao"),
                args[3] as? FilterDao
                    ?: throw IllegalArgumentException("args[3] is not FilterDao"),
                args[4] as? TrainingFilterDao
                    ?: throw IllegalArgumentException("args[4] is not TrainingFilterDao"),
            )
        }
    }
}
