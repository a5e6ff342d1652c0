/*
 * Stores and reads favourite rows in OfflineFavoriteEntity through Room. The two writes are
 * suspend calls: each runs its statement inside a transaction through CoroutinesRoom.execute and
 * resumes the caller with Unit. The three reads are blocking: each binds its arguments into a
 * pooled RoomSQLiteQuery, runs it, and turns the cursor into entities through one shared row
 * reader. The insert adapter and the delete statement are built once in the constructor and reused
 * on every call.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to the OfflineFavoriteEntity table: favourites changed while offline, kept until
 * they are synced.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FavoriteDao_Impl extends FavoriteDao {
  private final RoomDatabase __db;

  // Reuses one compiled INSERT OR REPLACE for every insert and binds four columns per entity.
  private final EntityInsertionAdapter<OfflineFavoriteEntity> __insertionAdapterOfOfflineFavoriteEntity;

  // One reusable compiled DELETE; each use must acquire it and then release it so the next caller
  // can take it.
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllFavorites;

  public FavoriteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineFavoriteEntity = new EntityInsertionAdapter<OfflineFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a key is replaced instead of the insert failing.
        // nullif turns a roomId of 0 into NULL; any other roomId is inserted as given.
        return "INSERT OR REPLACE INTO `OfflineFavoriteEntity` (`roomId`,`id`,`type`,`isFavorite`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineFavoriteEntity value) {
        stmt.bindLong(1, value.getRoomId());
        stmt.bindLong(2, value.getId());
        stmt.bindLong(3, value.getType());
        // The flag is stored as an integer, true as 1 and false as 0, which the reader's != 0 test
        // turns back into the same boolean.
        final int _tmp = value.isFavorite() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__preparedStmtOfRemoveAllFavorites = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM offlinefavoriteentity";
        return _query;
      }
    };
  }

  @Override
  public Object insertFavorite(final OfflineFavoriteEntity offlineFavoriteEntity,
      final Continuation<? super Unit> continuation) {
    // The true flag makes Room run the callable inside a transaction on its own executor, so the
    // caller suspends instead of blocking.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfOfflineFavoriteEntity.insert(offlineFavoriteEntity);
          // Reached only when the insert did not throw; if this is skipped, endTransaction rolls
          // the insert back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object removeAllFavorites(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is taken before the transaction and given back in the finally
        // block, so it is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllFavorites.acquire();
        __db.beginTransaction();
        try {
          // Removes every row, whatever its type or isFavorite value.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfRemoveAllFavorites.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public OfflineFavoriteEntity getFavorite(final int favoriteId, final int type) {
    final String _sql = "SELECT * FROM offlinefavoriteentity WHERE id = ? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, favoriteId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    // Room check that throws when this thread carries a suspending transaction's context without
    // holding that transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineFavoriteEntity> _result = __readOfflineFavoriteEntities(_cursor);
      // Only the first matching row is returned, and no match gives null. For example, favoriteId
      // 5 with type 2 and no such row stored returns null.
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineFavoriteEntity> getAllFavoritesByType(final int type, final boolean isFavorite) {
    final String _sql = "SELECT * FROM offlinefavoriteentity WHERE isFavorite = ? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The flag is bound as 1 or 0, the same encoding the insert uses, so getAllFavoritesByType(2,
    // true) matches rows stored with isFavorite 1 and type 2.
    final int _tmp = isFavorite ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineFavoriteEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineFavoriteEntity> getAllUnFavoritesByType(final int type) {
    // Returns the same rows as getAllFavoritesByType(type, false), with the 0 written into the
    // SQL.
    final String _sql = "SELECT * FROM offlinefavoriteentity WHERE isFavorite = 0 AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineFavoriteEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row of the cursor.
   */
  private List<OfflineFavoriteEntity> __readOfflineFavoriteEntities(final Cursor _cursor) {
    // Throws if the cursor lacks any of the four columns, so every query whose cursor is passed
    // here must select them all.
    final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
    // Sized to the row count so the list does not grow while it is filled. An empty cursor gives
    // an empty list, never null.
    final List<OfflineFavoriteEntity> _result = new ArrayList<OfflineFavoriteEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final int _tmpRoomId;
      _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      final int _tmpType;
      _tmpType = _cursor.getInt(_cursorIndexOfType);
      final boolean _tmpIsFavorite;
      // Any non-zero stored value reads back as true.
      _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
      _result.add(new OfflineFavoriteEntity(_tmpRoomId,_tmpId,_tmpType,_tmpIsFavorite));
    }
    return _result;
  }

  // No type converters are needed, because every column maps to a primitive.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
