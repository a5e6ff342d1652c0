package fr.elnobex.neoness.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import fr.elnobex.neoness.data.database.scheme.OAuthTokenEntity
import java.util.Locale

/**
 * OAuth tokens data access object
 */
@Dao
interface OAuthTokenDao {
    /**
     * Get current [OAuthTokenEntity] stored in database
     * @return Current token or null if not found
     */
    @Query("SELECT * FROM token")
    fun getToken(): OAuthTokenEntity?

    /**
     * Get refresh token from current token
     * @return Refresh token or null
     */
    @Query("SELECT refreshToken FROM token")
    fun getRefreshToken(): String?

    /**
     * Get tokens count. Expected result is 1 for a valid connected user
     * @return Current tokens count
     */
    @Query("SELECT COUNT(*) FROM token")
    fun getCount(): Int
    /**
     * Store or update a valid [OAuthTokenEntity]
     * @param newToken The token to store
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertToken(newToken: OAuthTokenEntity)

    /**
     * Clear all known tokens
     */
    @Query("DELETE FROM token")
    fun removeAllToken()

    /**
     * Clear previous tokens then store current valid [OAuthTokenEntity]
     * @param tokenEntity The token to put
     */
    fun putToken(tokenEntity: OAuthTokenEntity) {
        // Deleting first leaves a single row even when the new token's key differs from the old
        // one. getToken and getRefreshToken read without a WHERE clause and rely on that.
        removeAllToken()
        // Example for getFormattedToken: a tokenType of "bearer" with token "abc" gives "Bearer
        // abc".
        insertToken(tokenEntity)
    }

    /**
     * Format the current token to its HTTP authorization format
     * @return header formatted token or null if no token is stored
     */
    fun getFormattedToken(): String? = getToken()?.let { token ->
        val tokenType = token.tokenType.replaceFirstChar { char ->
            if (char.isLowerCase()) char.titlecase(Locale.getDefault()) else char.toString()
        }
        "$tokenType ${token.accessToken}"
    }

    /**
     * Get tokens existence
     * @return tokens existence
     */
    fun isEmpty(): Boolean = getCount() == 0
}
