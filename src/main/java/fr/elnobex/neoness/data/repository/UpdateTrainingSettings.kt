/*
 * Sends the autoplay and sound training settings to the server. Only after a successful response
 * does it store them in preferences with a synchronous commit, report success on the main thread
 * and return true. Timeouts and unknown hosts return false with no callback. HTTP failures reach
 * the error callback with their ApiException, and any other exception reaches the unknown-error
 * callback.
 */
package fr.elnobex.neoness.data.repository

import androidx.core.content.edit
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.network.common.ApiException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun UserRepositoryImpl.trainingSettingsLocal(
    autoPlay: Boolean,
    playSound: Boolean
): Boolean {
    return try {
        val requestBody = JsonObject().apply {
            addProperty("has_autoplay_enabled", autoPlay)
            addProperty("has_sound_enabled", playSound)
        }
        val response = api.updateTrainingSettings(requestBody)
        if (response.isSuccessful) {
            preferences.edit(commit = true) {
                putBoolean("arg_auto_play", autoPlay)
                putBoolean("arg_play_sound", playSound)
            }
            withContext(Dispatchers.Main) {
                postTrainingSettingsSuccess()
            }
            true
        } else {
            // Thrown so that the ApiException branch below reports this status code.
            throw ApiException(response.code())
        }
    } catch (e: SocketTimeoutException) {
        false
    } catch (e: UnknownHostException) {
        false
    } catch (e: ApiException) {
        withContext(Dispatchers.Main) {
            postTrainingSettingsError(e)
        }
        false
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            postTrainingSettingsUnknownError()
        }
        false
    }
}
