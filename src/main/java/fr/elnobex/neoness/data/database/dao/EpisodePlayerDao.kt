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
     * The url parameter is compared against the playType column. Returns null unless a row matches
     * both.
     */
    @Query("SELECT * FROM episodeplayerentity WHERE episodeId = :id and playType = :url")
    fun getEpisodePlayerEntity(id: Int, url: String): EpisodePlayerEntity?

    @Query("SELECT * FROM episodeplayerentity WHERE playType = :url")
    fun getLiveEpisodePlayerEntity(url: String): LiveData<EpisodePlayerEntity>

    /**
     * Keeps only the row for url. Every other playType stored for this episode is deleted.
     */
    @Query("DELETE FROM episodeplayerentity WHERE episodeId = :id and playType != :url")
    fun deleteEpisodePlayerEntity(id: Int, url: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEpisodePlayer(episodePlayerEntity: EpisodePlayerEntity)
}
