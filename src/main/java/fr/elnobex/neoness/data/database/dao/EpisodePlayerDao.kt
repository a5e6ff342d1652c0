package fr.elnobex.neoness.data.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import fr.elnobex.neoness.data.database.scheme.EpisodePlayerEntity

@Dao
interface EpisodePlayerDao {

    /**
     * The url parameter is compared against the stream_link column. Returns null unless a row
     * matches both.
     */
    @Query("SELECT * FROM episode_player WHERE id = :id and stream_link = :url")
    fun getEpisodePlayerEntity(id: Int, url: String): EpisodePlayerEntity?

    @Query("SELECT * FROM episode_player WHERE stream_link = :url")
    fun getLiveEpisodePlayerEntity(url: String): LiveData<EpisodePlayerEntity>

    /**
     * Deletes the row for this episode and url; rows of its other stream_links stay.
     */
    @Query("DELETE FROM episode_player WHERE id = :id and stream_link = :url")
    fun deleteEpisodePlayerEntity(id: Int, url: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEpisodePlayer(episodePlayerEntity: EpisodePlayerEntity)
}
