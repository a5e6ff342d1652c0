/*
 * Holds an OAuth 2.0 token response: the token type, the lifetime from expires_in in seconds, and
 * the access and refresh tokens.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class OAuthToken(
    @SerializedName("token_type")
    val tokenType: String,

    @SerializedName("expires_in")
    val expiresIn: Int,

    @SerializedName("access_token")
    val accessToken: String,

    @SerializedName("refresh_token")
    val refreshToken: String
)
