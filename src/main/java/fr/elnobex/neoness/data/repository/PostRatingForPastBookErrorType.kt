/*
 * TypeToken subclass that keeps the ApiErrorResponse type readable by Gson at runtime.
 */
package fr.elnobex.neoness.data.repository

import com.google.gson.reflect.TypeToken
import fr.elnobex.neoness.data.model.ApiErrorResponse

class PostRatingForPastBookErrorType internal constructor() : TypeToken<ApiErrorResponse>()
