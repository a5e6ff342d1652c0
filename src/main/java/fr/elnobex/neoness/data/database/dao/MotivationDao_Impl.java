/*
 * Stores user motivation rows in the user_motivation table through Room and reads them back. Each
 * UserMotivationEntity is flattened on write: its nested MotivationEntity becomes four plain
 * columns next to user_id and roomId. On read, those same columns are folded back into a
 * MotivationEntity. Writes go through one insertion adapter built in the constructor, and each
 * varargs batch runs inside its own transaction. Both public methods check that no suspending
 * transaction is open before they touch the database.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.MotivationEntity;
import fr.elnobex.neoness.data.database.scheme.UserMotivationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room access to the user_motivation table, where a user's motivation is stored as flat columns
 * on the same row.
 */
@SuppressWarnings("unchecked")
public final class MotivationDao_Impl implements MotivationDao {
  /**
   * Database handle shared by the insertion adapter and every query in this class.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insertUserMotivation call, so the statement text and the bind
   * positions below must change together.
   */
  private final EntityInsertionAdapter<UserMotivationEntity> __insertionAdapterOfUserMotivationEntity;

  public MotivationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserMotivationEntity = new EntityInsertionAdapter<UserMotivationEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites a row that clashes on a unique column instead of failing,
        // and nullif writes a roomId of 0 as NULL rather than 0.
        return "INSERT OR REPLACE INTO `user_motivation` (`user_id`,`roomId`,`id`,`name`,`image_inactive`,`image_active`) VALUES (?,nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserMotivationEntity value) {
        // Bind positions follow the column list in createQuery: 1 is user_id, 2 is roomId and 3 to
        // 6 are the motivation fields.
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getRoomId());
        final MotivationEntity _tmpMotivation = value.getMotivation();
        // A null motivation binds NULL to all four of its columns, which getUserMotivations later
        // reads back as a null motivation.
        if (_tmpMotivation != null) {
          stmt.bindLong(3, _tmpMotivation.getId());
          if (_tmpMotivation.getName() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpMotivation.getName());
          }
          if (_tmpMotivation.getImageInactive() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpMotivation.getImageInactive());
          }
          if (_tmpMotivation.getImageActive() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpMotivation.getImageActive());
          }
        } else {
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
        }
      }
    };
  }

  @Override
  public void insertUserMotivation(final UserMotivationEntity... userMotivationEntity) {
    // Throws if the calling thread is inside a suspending Room transaction, because this blocking
    // call could not join it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole varargs batch is inserted in one transaction. If any insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back every row of the call.
      __insertionAdapterOfUserMotivationEntity.insert(userMotivationEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UserMotivationEntity> getUserMotivations() {
    final String _sql = "SELECT * FROM user_motivation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // From here the cursor must be closed and the pooled query released in the finally block,
    // whether reading succeeds or throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop, and a missing column throws here
      // rather than being read from the wrong index.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImageInactive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive");
      final int _cursorIndexOfImageActive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active");
      // The list is sized from the row count, so an empty table returns an empty list and never
      // null.
      final List<UserMotivationEntity> _result = new ArrayList<UserMotivationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final MotivationEntity _tmpMotivation;
        // The motivation counts as absent only when all four of its columns are NULL. If even one
        // is set, the object is built and the other NULL text fields stay null. For example, id
        // NULL with name 'x' still builds a MotivationEntity.
        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfImageInactive) && _cursor.isNull(_cursorIndexOfImageActive))) {
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpImageInactive;
          if (_cursor.isNull(_cursorIndexOfImageInactive)) {
            _tmpImageInactive = null;
          } else {
            _tmpImageInactive = _cursor.getString(_cursorIndexOfImageInactive);
          }
          final String _tmpImageActive;
          if (_cursor.isNull(_cursorIndexOfImageActive)) {
            _tmpImageActive = null;
          } else {
            _tmpImageActive = _cursor.getString(_cursorIndexOfImageActive);
          }
          _tmpMotivation = new MotivationEntity(_tmpId,_tmpName,_tmpImageInactive,_tmpImageActive);
        }  else  {
          _tmpMotivation = null;
        }
        // roomId is not a constructor argument, so it is set on the item after construction.
        final UserMotivationEntity _item = new UserMotivationEntity(_tmpUserId,_tmpMotivation);
        final int _tmpRoomId;
        _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
        _item.setRoomId(_tmpRoomId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column here maps to an integer or text without a
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
