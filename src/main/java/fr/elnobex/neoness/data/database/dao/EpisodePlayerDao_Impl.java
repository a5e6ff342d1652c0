/*
 * Saves and reads back a playback position for an episode stream in the episode_player table
 * through Room. Writes use a REPLACE insertion adapter and deletes use a shared prepared
 * statement, both built once in the constructor and each run in its own transaction. The one-shot
 * lookup and the LiveData lookup both map rows through __readEpisodePlayerEntity, which returns
 * the first row as an entity or null. The blocking methods assert that no suspending transaction
 * is active before they touch the database.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.EpisodePlayerEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room access to the episode_player table: one saved player position per episode id and stream
 * link.
 */
@SuppressWarnings("unchecked")
public final class EpisodePlayerDao_Impl implements EpisodePlayerDao {
  /**
   * Every statement, transaction and invalidation-tracker call in this class goes through this one
   * database.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert; bind must fill the four placeholders in the same order
   * as the column list of its query.
   */
  private final EntityInsertionAdapter<EpisodePlayerEntity> __insertionAdapterOfEpisodePlayerEntity;

  /**
   * Compiled once and shared: acquire hands out the statement, and release must be called before a
   * later acquire can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteEpisodePlayerEntity;

  public EpisodePlayerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEpisodePlayerEntity = new EntityInsertionAdapter<EpisodePlayerEntity>(__db) {
      @Override
      public String createQuery() {
        // A roomId of 0 is written as NULL by nullif, so SQLite picks a fresh key.
        return "INSERT OR REPLACE INTO `episode_player` (`roomId`,`id`,`stream_link`,`player_position`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EpisodePlayerEntity value) {
        // Indexes 1 to 4 follow the column list of the query: roomId, id, stream_link, then
        // player_position.
        stmt.bindLong(1, value.getRoomId());
        stmt.bindLong(2, value.getId());
        if (value.getUrlLink() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUrlLink());
        }
        stmt.bindLong(4, value.getPlayerPosition());
      }
    };
    this.__preparedStmtOfDeleteEpisodePlayerEntity = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM episode_player WHERE id = ? and stream_link = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertEpisodePlayer(final EpisodePlayerEntity episodePlayerEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A REPLACE that hits an existing roomId deletes that row and writes the new one, so saving
      // an entity read back with its stored roomId overwrites that position in place.
      __insertionAdapterOfEpisodePlayerEntity.insert(episodePlayerEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteEpisodePlayerEntity(final int id, final String url) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEpisodePlayerEntity.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 2;
    // With NULL bound, stream_link = ? is never true in SQL, so a null url deletes no row.
    if (url == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, url);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement is handed back even when the delete throws.
      __preparedStmtOfDeleteEpisodePlayerEntity.release(_stmt);
    }
  }

  @Override
  public EpisodePlayerEntity getEpisodePlayerEntity(final int id, final String url) {
    final String _sql = "SELECT * FROM episode_player WHERE id = ? and stream_link = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    // As in the delete, a null url matches no row, so this method then returns null.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    // false keeps the cursor uncopied, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readEpisodePlayerEntity(_cursor);
    } finally {
      _cursor.close();
      // Hands the pooled query object back; it must not be used after this call.
      _statement.release();
    }
  }

  @Override
  public LiveData<EpisodePlayerEntity> getLiveEpisodePlayerEntity(final String url) {
    // Only stream_link is filtered, so when several episode ids share one link, the emitted row is
    // whichever one SQLite returns first, because there is no ORDER BY.
    final String _sql = "SELECT * FROM episode_player WHERE stream_link = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    // Re-runs the query after every change to episode_player; emits null when no row matches.
    return __db.getInvalidationTracker().createLiveData(new String[]{"episode_player"}, false, new Callable<EpisodePlayerEntity>() {
      @Override
      public EpisodePlayerEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          return __readEpisodePlayerEntity(_cursor);
        } finally {
          _cursor.close();
        }
      }

      // The bound statement is reused by every re-run, so it is released only with the LiveData.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Reads the first row of the cursor, or returns null when it is empty.
   */
  private EpisodePlayerEntity __readEpisodePlayerEntity(final Cursor _cursor) {
    // Column indexes are looked up before the cursor moves, so a query that lacks one of these
    // columns throws even when it returns no rows.
    final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfUrlLink = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_link");
    final int _cursorIndexOfPlayerPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "player_position");
    final EpisodePlayerEntity _result;
    if(_cursor.moveToFirst()) {
      final int _tmpRoomId;
      _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      final String _tmpUrlLink;
      if (_cursor.isNull(_cursorIndexOfUrlLink)) {
        _tmpUrlLink = null;
      } else {
        _tmpUrlLink = _cursor.getString(_cursorIndexOfUrlLink);
      }
      final long _tmpPlayerPosition;
      // player_position is read as a long, while roomId and id are read as ints.
      _tmpPlayerPosition = _cursor.getLong(_cursorIndexOfPlayerPosition);
      _result = new EpisodePlayerEntity(_tmpRoomId,_tmpId,_tmpUrlLink,_tmpPlayerPosition);
    } else {
      _result = null;
    }
    return _result;
  }

  /**
   * Empty because no column of this entity needs a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
