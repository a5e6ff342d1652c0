/*
 * Acts as both the interceptor source and the Authenticator of the client it builds, and keeps no
 * token in memory: addHeaders and authenticate read the token and installation id from the DAOs
 * each time, so a token stored by one call is seen by the next. A request passes rebase, then gets
 * its headers; a 401 response then enters authenticate. authenticate either replays the request
 * with a token another call has already changed, or calls refresh on the separate refreshClient
 * and stores the result. authenticate is synchronized, so concurrent 401s are handled one at a
 * time, and a later one may find the token already renewed.
 */
package fr.elnobex.neoness.data.network.http

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fr.elnobex.neoness.data.database.dao.FilterDao
import fr.elnobex.neoness.data.database.dao.InstallationDao
import fr.elnobex.neoness.data.database.dao.OAuthTokenDao
import fr.elnobex.neoness.data.database.dao.TrainingFilterDao
import fr.elnobex.neoness.data.database.dao.UserDao
import fr.elnobex.neoness.data.database.scheme.OAuthTokenEntity
import fr.elnobex.neoness.data.model.OAuthToken
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.Route

/**
 * The app's OkHttp client: every request is sent to the configured API base ([BASE_URL_PROPERTY])
 * with the JSON, token and installation headers; a 401 refreshes the stored token once, and a
 * failed refresh logs the user out (tokens, user and filters are cleared).
 */
class HttpClientManagerImpl(
    private val oAuthTokenDao: OAuthTokenDao,
    private val installationDao: InstallationDao,
    private val userDao: UserDao,
    private val filterDao: FilterDao,
    private val trainingFilterDao: TrainingFilterDao
) : HttpClientManager {

    /**
     * Client for the refresh call itself: no authenticator, so a refused refresh never loops.
     */
    private val refreshClient = OkHttpClient()

    /**
     * Passing this as authenticator while the object is still being built works because OkHttp
     * calls it only when a 401 comes back, after construction has finished.
     */
    override var client: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(::addHeaders)
        .authenticator(this)
        .build()

    /**
     * An application interceptor runs once per call, so the request that authenticate replays does
     * not pass here again; that is why authenticate sets Authorization itself.
     */
    private fun addHeaders(chain: Interceptor.Chain): Response {
        val builder = rebase(chain.request()).newBuilder()
            .header(HEADER_KEY_ACCEPT, HEADER_VALUE_TYPE_APPLICATION_JSON)
        // With no stored token the Authorization header is left out entirely.
        oAuthTokenDao.getFormattedToken()?.let { builder.header(HEADER_KEY_AUTHORIZATION, it) }
        installationId()?.let { builder.header(HEADER_KEY_X_NEO_INSTALLATION_ID, it) }
        return chain.proceed(builder.build())
    }

    /**
     * Declared non-null by the DAO, but the query finds no row before the installation is stored.
     */
    private fun installationId(): String? = installationDao.getInstallationId()

    /**
     * Sends a request whose URL contains `/api/` to the base set in [BASE_URL_PROPERTY], keeping
     * the rest of its path and its query; unchanged when the property is unset.
     */
    private fun rebase(request: Request): Request {
        // A base without a trailing slash gets one, so adding v1/users/me never runs the two path
        // segments together.
        val base = System.getProperty(BASE_URL_PROPERTY)?.let { if (it.endsWith("/")) it else "$it/" }
            ?: return request
        val url = request.url.toString()
        // Only the first /api/ in the URL counts; a URL without one keeps its own host.
        val index = url.indexOf(API_PATH).takeIf { it >= 0 } ?: return request
        // A base that does not parse as an HTTP URL leaves the request as it was, rather than
        // failing the call.
        val newUrl = (base + url.substring(index + API_PATH.length)).toHttpUrlOrNull() ?: return request
        return request.newBuilder().url(newUrl).build()
    }

    /**
     * On a 401, refreshes the token once with the stored refresh token and replays the request
     * with the new Authorization header. A second 401, no refresh token or a failed refresh clears
     * tokens, user and filters and gives up (null).
     */
    @Synchronized
    override fun authenticate(route: Route?, response: Response): Request? {
        val refreshToken: String? = oAuthTokenDao.getRefreshToken()
        // priorResponse is set when this 401 answers a request that was already retried or
        // redirected, so a token refused again after a refresh logs out instead of looping.
        if (response.priorResponse != null || refreshToken == null) return logOut()
        // Another call may have refreshed the token while this one waited: replay with it.
        val current = oAuthTokenDao.getFormattedToken()
        if (current != null && current != response.request.header(HEADER_KEY_AUTHORIZATION)) {
            return response.request.newBuilder().header(HEADER_KEY_AUTHORIZATION, current).build()
        }
        // response.request is the rebased request, so the refresh goes to the same server the
        // failed call went to.
        val newToken = refresh(response.request.url, refreshToken) ?: return logOut()
        oAuthTokenDao.putToken(newToken)
        val formatted = oAuthTokenDao.getFormattedToken() ?: return logOut()
        return response.request.newBuilder().header(HEADER_KEY_AUTHORIZATION, formatted).build()
    }

    /**
     * POSTs `{"refresh_token": …}` to [REFRESH_TOKEN_PATH] on the base of the failed request
     * (scheme, host, port and path up to `/api/`); returns the new token, or null on any failure.
     */
    private fun refresh(failedUrl: HttpUrl, refreshToken: String): OAuthTokenEntity? = try {
        val path = failedUrl.encodedPath
        // Example: encodedPath /api/v1/users/me has /api/ at 0, so apiEnd is 5 and the path
        // becomes /api/v1/auth/refresh-token; with no /api/, apiEnd is 1 and only the leading
        // slash is kept.
        val apiEnd = path.indexOf(API_PATH).let { if (it < 0) 1 else it + API_PATH.length }
        val url = HttpUrl.Builder().scheme(failedUrl.scheme).host(failedUrl.host).port(failedUrl.port)
            .encodedPath(path.substring(0, apiEnd) + REFRESH_TOKEN_PATH)
            .build()
        val body = JsonObject().apply { addProperty("refresh_token", refreshToken) }.toString()
        val builder = Request.Builder().url(url)
            .header(HEADER_KEY_ACCEPT, HEADER_VALUE_TYPE_APPLICATION_JSON)
            .post(body.toRequestBody(HEADER_VALUE_TYPE_APPLICATION_JSON.toMediaType()))
        installationId()?.let { builder.header(HEADER_KEY_X_NEO_INSTALLATION_ID, it) }
        // use closes the response on every path, including the branches that return null.
        refreshClient.newCall(builder.build()).execute().use { refreshResponse ->
            val json = refreshResponse.body?.string()
            if (refreshResponse.code != 200 || json == null) {
                null
            } else {
                // The token is read from the top-level data key; if that key is missing the result
                // is null, and a body that is not an object throws.
                Gson().fromJson(JsonParser.parseString(json).asJsonObject.get("data"), OAuthToken::class.java)
                    ?.let { OAuthTokenEntity(it) }
            }
        }
    } catch (e: Exception) {
        // IO errors and malformed JSON both end in null, which authenticate turns into logOut.
        null
    }

    /**
     * Removes the tokens before the user and both filter tables; returning null makes OkHttp hand
     * the 401 response back to the caller.
     */
    private fun logOut(): Request? {
        oAuthTokenDao.removeAllToken()
        userDao.removeAllUser()
        filterDao.removeAllFilters()
        trainingFilterDao.removeAllFilters()
        return null
    }

    companion object {
        /**
         * The one setting that points the app at another API server: the Java system property
         * `neoness.api.base_url` (e.g. `http://127.0.0.1:8080/api/`). When set, every request
         * whose URL contains `/api/` goes to this base plus the rest of its path after `/api/`,
         * query kept; when unset, the URLs the code builds are used unchanged.
         */
        const val BASE_URL_PROPERTY = "neoness.api.base_url"

        private const val API_PATH = "/api/"

        /** Path of the refresh call, relative to the API base (see AuthenticationApi.refreshToken). */
        private const val REFRESH_TOKEN_PATH = "v1/auth/refresh-token"
    }
}
