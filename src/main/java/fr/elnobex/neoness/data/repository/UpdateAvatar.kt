/*
 * Builds a multipart part from the file, sends it, and lets unwrap drive the success block; each
 * catch turns one exception kind into a main-thread report, then control falls through to return
 * null.
 */
package fr.elnobex.neoness.data.repository

import com.google.gson.JsonObject

import fr.elnobex.neoness.data.network.common.ApiException
import fr.elnobex.neoness.data.network.common.unwrap

import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

// Uploads the avatar image, stores the returned avatar locally and reports failures on the main thread
internal suspend fun UserRepositoryImpl.updateAvatarRemote(image: File): JsonObject? {

    try {
        // The form field is named "avatar" and carries the file's own name, sent with the wildcard
        // image media type.
        val part = MultipartBody.Part.createFormData("avatar", image.name, image.asRequestBody("image/*".toMediaTypeOrNull()))
        val response = api.updateAvatar(part)
        return response.unwrap(_networkStates) { data ->
            database.userDao.updateUserAvatar(data["avatar"].asString)
            withContext(Dispatchers.Main) { postUpdateAvatarSuccess() }
        }
    } catch (e: SocketTimeoutException) { withContext(Dispatchers.Main) { reportTimeout() } }
      catch (e: UnknownHostException) { withContext(Dispatchers.Main) { reportNetworkError() } }
      catch (e: ApiException) { withContext(Dispatchers.Main) { reportApiError(e) } }
      catch (e: Exception) { withContext(Dispatchers.Main) { reportFailure() } }
    // Reached only after a catch block, so null tells the caller that no unwrapped result came
    // back.
    return null
}
