/*
 * Starts a Python API server as a child process, reads the port it prints and points the app's
 * HTTP client at it through a system property; close undoes both. The constructor first clears the
 * instance held by each of the app's Provider companions. call sends raw JSON requests with its
 * own OkHttp client, login and signIn build on it, and signIn writes a seed member's token into
 * the app's database and preferences. syncOffline runs the offline download through
 * OfflineViewModel and WorkManager and waits for the work to finish.
 */
package fr.elnobex.neoness

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkRequest
import fr.elnobex.neoness.app.viewmodel.OfflineViewModel
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.database.NeonessDatabase
import fr.elnobex.neoness.data.database.scheme.OAuthTokenEntity
import com.google.gson.JsonParser
import fr.elnobex.neoness.data.network.http.HttpClientManagerImpl
import fr.elnobex.neoness.data.utility.Provider
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Runs the API stand-in (stubs/api_server.py) on a free port of 127.0.0.1 and points the app at
 * it through the base-URL setting. One per test, so every test starts from the seed ([data], or
 * stubs/api_data.json).
 */
class ApiStandIn(data: File? = null) : AutoCloseable {
    /**
     * The child server process, destroyed in close.
     */
    private val process: Process
    /**
     * Ends in "/api/", so paths given to call have no leading slash.
     */
    val baseUrl: String
    /**
     * A client separate from the app's own, with a ten-second read timeout, used only by call.
     */
    private val http = OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).build()

    init {
        resetProviders()
        // The directory comes from the stubs.dir system property and defaults to "stubs" relative
        // to the working directory.
        val script = File(System.getProperty("stubs.dir", "stubs"), "api_server.py")
        process = ProcessBuilder(listOf("python3", script.path, "--port", "0") + (data?.let { listOf("--data", it.path) } ?: listOf()))
            .redirectError(File("target/api-stand-in.log").apply { parentFile.mkdirs() }.let { ProcessBuilder.Redirect.appendTo(it) })
            .start()
        // Blocks until the server prints its first line. A null line means stdout closed before
        // anything was printed.
        val line = process.inputStream.bufferedReader().readLine()
            ?: error("the API stand-in did not start: see target/api-stand-in.log")
        baseUrl = "http://127.0.0.1:${line.removePrefix("LISTENING ").trim()}/api/"
        System.setProperty(HttpClientManagerImpl.BASE_URL_PROPERTY, baseUrl)
    }

    /** A direct call, as another client of the API would make it: returns the status and the body. */
    fun call(method: String, path: String, body: String? = null, token: String? = null): Pair<Int, JsonObject?> {
        // A null body is what OkHttp needs for GET. A POST must carry a body, which is why callers
        // pass "{}".
        val request = Request.Builder().url(baseUrl + path)
            .method(method, body?.toRequestBody("application/json".toMediaType()))
            .apply { token?.let { header("Authorization", "Bearer $it") } }
            .build()
        // use closes the response after the body has been read.
        http.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // The status is returned whatever it is. The body is parsed only when it starts with
            // "{", so an empty or non-object body gives null.
            return response.code to text.takeIf { it.startsWith("{") }?.let { JsonParser.parseString(it).asJsonObject }
        }
    }

    /** Logs a seed member in and returns the token object the API answers. */
    fun login(email: String, password: String = "password123"): JsonObject =
        call("POST", "v1/auth/login", """{"email":"$email","password":"$password"}""").second!!.getAsJsonObject("data")

    /**
     * Signs a seed member in as the app leaves it after its log-in: the token stored, the
     * logged-in and profiling flags set, the tutorial passed; the app's local database emptied first.
     */
    fun signIn(context: Context, email: String = "customer@example.com") {
        val token = login(email)
        offMain {
            // All tables are emptied before the token is stored, so no earlier test's rows remain.
            NeonessDatabase.get(context).clearAllTables()
            NeonessDatabase.get(context).getOAuthTokenDao().putToken(OAuthTokenEntity(
                "bearer", 3600, token.get("access_token").asString, token.get("refresh_token").asString, 0))
        }
        // commit writes synchronously, so the flags are on disk before any Activity reads them.
        context.getSharedPreferences("user_shared_preference", Context.MODE_PRIVATE).edit()
            .putBoolean("is_first_launch", false).putBoolean("is_user_logged_in", true).putBoolean("is_done_profiling", true)
            .commit()
    }

    /**
     * The app keeps one database, HTTP client and repository per process (the `Provider`
     * companions); a test is a new application in the same JVM, so each test starts them anew.
     */
    private fun resetProviders() {
        // The private instance field of Provider, made writable so it can be cleared through each
        // companion.
        val instance = Provider::class.java.getDeclaredField("instance").apply { isAccessible = true }
        // Walks the compiled classes under the working directory and keeps only companion class
        // files.
        File("target/classes/fr/elnobex/neoness").walk().filter { it.name.endsWith("\$Companion.class") }.forEach { file ->
            val name = file.path.substringAfter("target/classes/").removeSuffix(".class").replace('/', '.')
            // For example, "target/classes/fr/elnobex/neoness/a/B$Companion.class" gives
            // "fr.elnobex.neoness.a.B$Companion". It is loaded without being initialised, only to
            // test its type.
            val companion = Class.forName(name, false, javaClass.classLoader)
            if (Provider::class.java.isAssignableFrom(companion)) {
                // The outer class is loaded with initialisation, so its static Companion field is
                // set before it is read.
                val outer = Class.forName(name.removeSuffix("\$Companion"), true, javaClass.classLoader)
                // Companion is a static field, hence get(null). Its Provider instance is then set
                // to null.
                instance.set(outer.getDeclaredField("Companion").apply { isAccessible = true }.get(null), null)
            }
        }
    }

    /**
     * Clears the property first, then stops the server and waits up to five seconds for it to
     * exit.
     */
    override fun close() {
        System.clearProperty(HttpClientManagerImpl.BASE_URL_PROPERTY)
        process.destroy()
        process.waitFor(5, TimeUnit.SECONDS)
    }
}

/**
 * Downloads the catalogue for offline use as the home's download block does: the sync status,
 * then SyncWorker through WorkManager, until the work has finished. Returns its last state.
 */
fun syncOffline(context: Context): WorkInfo.State {
    val model = OfflineViewModel.Factory(context).create(OfflineViewModel::class.java)
    var request: WorkRequest? = null
    // The callbacks chain: the sync status feeds launchSync, whose work request is kept in request
    // and enqueued.
    model.getSyncStatus(true) { status -> model.launchSync(status) { request = it; WorkManager.getInstance(context).enqueue(it) } }
    // request is set only from inside the callback, so this waits for it before reading its id.
    idleUntil { request != null }
    var state: WorkInfo.State? = null
    // Reads the work's state again until it is finished, meaning SUCCEEDED, FAILED or CANCELLED.
    idleUntil(60_000) { state = WorkManager.getInstance(context).getWorkInfoById(request!!.id).get()?.state; state?.isFinished == true }
    // Non-null here, because the loop ends only on a finished state.
    return state!!
}
