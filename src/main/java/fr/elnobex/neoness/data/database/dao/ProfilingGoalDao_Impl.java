/*
 * Stores a user's profiling goal in the user_profiling_goal table and reads every stored row back.
 * The constructor builds one insertion adapter, which flattens a UserProfilingGoalEntity and its
 * embedded ProfilingGoalEntity into ten columns of one INSERT OR REPLACE statement.
 * insertProfilingGoal runs that adapter inside a transaction on the calling thread.
 * getUserProfilingGoals maps each row back, rebuilding the embedded goal only when at least one of
 * its columns holds a value. Both methods block and must not run inside a suspending Room
 * transaction.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.ProfilingGoalEntity;
import fr.elnobex.neoness.data.database.scheme.UserProfilingGoalEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room access to the user_profiling_goal table, where a user's profiling goal is stored as flat
 * columns on the same row.
 */
@SuppressWarnings("unchecked")
public final class ProfilingGoalDao_Impl implements ProfilingGoalDao {
  /**
   * Database handle shared by the adapter and the query; every read and write goes through it.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused on each insertProfilingGoal call, so the SQL text is
   * compiled from one place.
   */
  private final EntityInsertionAdapter<UserProfilingGoalEntity> __insertionAdapterOfUserProfilingGoalEntity;

  public ProfilingGoalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserProfilingGoalEntity = new EntityInsertionAdapter<UserProfilingGoalEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row whose key already exists overwrite the old row instead of raising
        // a conflict. nullif turns a roomId of 0 into NULL, so the column receives NULL, not 0;
        // for example roomId 0 is stored as NULL and roomId 5 as 5.
        return "INSERT OR REPLACE INTO `user_profiling_goal` (`user_id`,`roomId`,`id`,`name`,`image_inactive`,`image_active`,`goal_image_inactive_id`,`goal_image_inactive_size`,`goal_image_active_media_id`,`goal_image_active_media_size`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserProfilingGoalEntity value) {
        // Parameter indexes follow the column order in createQuery; user id and roomId come from
        // the outer entity, indexes 3 to 10 from the embedded goal.
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getRoomId());
        // The embedded goal is nullable; when it is null all eight goal columns are bound NULL,
        // which is what the read side treats as "no goal".
        final ProfilingGoalEntity _tmpProfilingGoal = value.getProfilingGoal();
        if (_tmpProfilingGoal != null) {
          stmt.bindLong(3, _tmpProfilingGoal.getId());
          // Nullable strings are bound as SQL NULL rather than passed to bindString.
          if (_tmpProfilingGoal.getName() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpProfilingGoal.getName());
          }
          if (_tmpProfilingGoal.getImageInactive() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpProfilingGoal.getImageInactive());
          }
          if (_tmpProfilingGoal.getImageActive() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpProfilingGoal.getImageActive());
          }
          // The four image numbers are boxed Integers, so each is tested for null before being
          // unboxed into bindLong.
          if (_tmpProfilingGoal.getImageInactiveId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindLong(7, _tmpProfilingGoal.getImageInactiveId());
          }
          if (_tmpProfilingGoal.getImageInactiveSize() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindLong(8, _tmpProfilingGoal.getImageInactiveSize());
          }
          if (_tmpProfilingGoal.getImageActiveMediaId() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindLong(9, _tmpProfilingGoal.getImageActiveMediaId());
          }
          if (_tmpProfilingGoal.getImageActiveMediaSize() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindLong(10, _tmpProfilingGoal.getImageActiveMediaSize());
          }
        } else {
          // No goal: every goal column gets NULL, including id, so a later read yields a null goal
          // for this row.
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
        }
      }
    };
  }

  @Override
  public void insertProfilingGoal(final UserProfilingGoalEntity... userProfilingGoalEntity) {
    // Room throws here if the caller is inside a suspending transaction, where this blocking call
    // would not join that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element of the varargs array is bound and executed in turn; if any throws,
      // setTransactionSuccessful is skipped and endTransaction rolls every row of the call back.
      // An empty array opens and commits a transaction that writes nothing.
      __insertionAdapterOfUserProfilingGoalEntity.insert(userProfilingGoalEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UserProfilingGoalEntity> getUserProfilingGoals() {
    final String _sql = "SELECT * FROM user_profiling_goal";
    // Acquired from Room's statement pool with zero arguments; it is handed back by release in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once per query by name, so the mapping does not depend on the
      // table's column order; a missing column throws before any row is read.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImageInactive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive");
      final int _cursorIndexOfImageActive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active");
      final int _cursorIndexOfImageInactiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "goal_image_inactive_id");
      final int _cursorIndexOfImageInactiveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "goal_image_inactive_size");
      final int _cursorIndexOfImageActiveMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "goal_image_active_media_id");
      final int _cursorIndexOfImageActiveMediaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "goal_image_active_media_size");
      // Sized to the row count so the list does not grow while filling.
      final List<UserProfilingGoalEntity> _result = new ArrayList<UserProfilingGoalEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final ProfilingGoalEntity _tmpProfilingGoal;
        // The goal is rebuilt unless all eight goal columns are NULL. For example a row whose only
        // non-null goal column is name still produces a goal object, with id read from its column
        // as an int and the other fields null.
        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfImageInactive) && _cursor.isNull(_cursorIndexOfImageActive) && _cursor.isNull(_cursorIndexOfImageInactiveId) && _cursor.isNull(_cursorIndexOfImageInactiveSize) && _cursor.isNull(_cursorIndexOfImageActiveMediaId) && _cursor.isNull(_cursorIndexOfImageActiveMediaSize))) {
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
          // Image numbers come back as nullable Integers, mirroring the null checks made when
          // binding.
          final Integer _tmpImageInactiveId;
          if (_cursor.isNull(_cursorIndexOfImageInactiveId)) {
            _tmpImageInactiveId = null;
          } else {
            _tmpImageInactiveId = _cursor.getInt(_cursorIndexOfImageInactiveId);
          }
          final Integer _tmpImageInactiveSize;
          if (_cursor.isNull(_cursorIndexOfImageInactiveSize)) {
            _tmpImageInactiveSize = null;
          } else {
            _tmpImageInactiveSize = _cursor.getInt(_cursorIndexOfImageInactiveSize);
          }
          final Integer _tmpImageActiveMediaId;
          if (_cursor.isNull(_cursorIndexOfImageActiveMediaId)) {
            _tmpImageActiveMediaId = null;
          } else {
            _tmpImageActiveMediaId = _cursor.getInt(_cursorIndexOfImageActiveMediaId);
          }
          final Integer _tmpImageActiveMediaSize;
          if (_cursor.isNull(_cursorIndexOfImageActiveMediaSize)) {
            _tmpImageActiveMediaSize = null;
          } else {
            _tmpImageActiveMediaSize = _cursor.getInt(_cursorIndexOfImageActiveMediaSize);
          }
          _tmpProfilingGoal = new ProfilingGoalEntity(_tmpId,_tmpName,_tmpImageInactive,_tmpImageActive,_tmpImageInactiveId,_tmpImageInactiveSize,_tmpImageActiveMediaId,_tmpImageActiveMediaSize);
        }  else  {
          _tmpProfilingGoal = null;
        }
        // roomId is not a constructor argument, so it is read separately and set on the built
        // entity afterwards.
        final UserProfilingGoalEntity _item = new UserProfilingGoalEntity(_tmpUserId,_tmpProfilingGoal);
        final int _tmpRoomId;
        _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
        _item.setRoomId(_tmpRoomId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the pooled statement returned
      // in every case.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The entity columns map to plain types only, so no type converters are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
