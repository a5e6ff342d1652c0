/*
 * Stores an OAuth token as a Room row in the "token" table, built from a remote OAuthToken plus a
 * local creation time; equality and hashing leave that creation time out.
 */
package fr.elnobex.neoness.data.database.scheme

import androidx.room.Entity
import fr.elnobex.neoness.data.model.OAuthToken
import java.util.Date

@Entity(tableName = "token")
data class OAuthTokenEntity(
    val tokenType: String,
    val expiresIn: Int,
    val accessToken: String,
    val refreshToken: String,
    val createdAt: Long
): BaseEntity() {

    /**
     * Copies the four remote fields and sets createdAt to the current time in epoch milliseconds.
     */
    constructor(remoteToken: OAuthToken): this (
        tokenType = remoteToken.tokenType,
        expiresIn = remoteToken.expiresIn,
        accessToken = remoteToken.accessToken,
        refreshToken = remoteToken.refreshToken,
        createdAt = Date().time
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is OAuthTokenEntity) return false

        // createdAt is not compared, so the same token saved at two different times still counts
        // as equal.
        if (tokenType != other.tokenType) return false
        if (expiresIn != other.expiresIn) return false
        if (accessToken != other.accessToken) return false
        if (refreshToken != other.refreshToken) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same four fields that equals compares, with multiplier 31, so equal tokens
        // always share a hash.
        var result = tokenType.hashCode()
        result = 31 * result + expiresIn
        result = 31 * result + accessToken.hashCode()
        result = 31 * result + refreshToken.hashCode()
        return result
    }
}
