/*
 * Stores and reads `user_training_place` rows through Room. The constructor builds one insertion
 * adapter that maps a `UserTrainingPlaceEntity` and its nested `TrainingPlaceEntity` onto the ten
 * statement parameters. `insertUserTrainingPlace` runs that adapter inside a transaction, and
 * `getUserTrainingPlaces` walks a cursor over the whole table to rebuild the same object shape.
 * Both methods act on the shared `__db`, and the column order in the insert matches the columns
 * read back by name.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.TrainingPlaceEntity;
import fr.elnobex.neoness.data.database.scheme.UserTrainingPlaceEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class TrainingPlaceDao_Impl implements TrainingPlaceDao {
  /**
   * Database shared by both methods; every insert transaction and query goes through it.
   */
  private final RoomDatabase __db;

  /**
   * Created once in the constructor and reused for every insert; it holds the SQL and the binding
   * rule for each entity.
   */
  private final EntityInsertionAdapter<UserTrainingPlaceEntity> __insertionAdapterOfUserTrainingPlaceEntity;

  public TrainingPlaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserTrainingPlaceEntity = new EntityInsertionAdapter<UserTrainingPlaceEntity>(__db) {
      @Override
      public String createQuery() {
        // `INSERT OR REPLACE` overwrites a row that collides on a unique or primary key instead of
        // failing. `nullif(?, 0)` writes a `roomId` of 0 as SQL NULL, and any other value as
        // given.
        return "INSERT OR REPLACE INTO `user_training_place` (`user_id`,`roomId`,`id`,`name`,`image_inactive`,`image_active`,`image_inactive_id`,`image_inactive_size`,`image_active_media_id`,`image_active_media_size`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserTrainingPlaceEntity value) {
        // Parameter indexes follow the column list: 1 is `user_id`, 2 is `roomId`, and 3 to 10 are
        // the embedded training place fields.
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getRoomId());
        // The nested place is read once and then supplies parameters 3 to 10, so its columns sit
        // flat in the same row.
        final TrainingPlaceEntity _tmpTrainingPlace = value.getTrainingPlace();
        if (_tmpTrainingPlace != null) {
          stmt.bindLong(3, _tmpTrainingPlace.getId());
          if (_tmpTrainingPlace.getName() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpTrainingPlace.getName());
          }
          if (_tmpTrainingPlace.getImageInactive() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpTrainingPlace.getImageInactive());
          }
          if (_tmpTrainingPlace.getImageActive() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpTrainingPlace.getImageActive());
          }
          // The boxed `Integer` fields are unboxed into `bindLong` only after the null check, so a
          // null never reaches the unboxing.
          if (_tmpTrainingPlace.getImageInactiveId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindLong(7, _tmpTrainingPlace.getImageInactiveId());
          }
          if (_tmpTrainingPlace.getImageInactiveSize() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindLong(8, _tmpTrainingPlace.getImageInactiveSize());
          }
          if (_tmpTrainingPlace.getImageActiveMediaId() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindLong(9, _tmpTrainingPlace.getImageActiveMediaId());
          }
          if (_tmpTrainingPlace.getImageActiveMediaSize() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindLong(10, _tmpTrainingPlace.getImageActiveMediaSize());
          }
        } else {
          // A missing training place binds all eight of its columns as NULL. The read path turns
          // an all-NULL set back into a null place, so this case round-trips.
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
  public void insertUserTrainingPlace(final UserTrainingPlaceEntity... userTrainingPlaceEntity) {
    // Rejects a call made while a coroutine-suspending transaction is open on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every entity in the varargs is written within this one transaction. If any insert throws,
      // `setTransactionSuccessful` is skipped, and `endTransaction` rolls the whole batch back. An
      // empty array commits an empty transaction.
      __insertionAdapterOfUserTrainingPlaceEntity.insert(userTrainingPlaceEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UserTrainingPlaceEntity> getUserTrainingPlaces() {
    final String _sql = "SELECT * FROM user_training_place";
    // The query has no bind arguments, so it asks for 0 parameter slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // `false` means the cursor is not first copied into memory, and `null` means there is no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop. A missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImageInactive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive");
      final int _cursorIndexOfImageActive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active");
      final int _cursorIndexOfImageInactiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive_id");
      final int _cursorIndexOfImageInactiveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive_size");
      final int _cursorIndexOfImageActiveMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active_media_id");
      final int _cursorIndexOfImageActiveMediaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active_media_size");
      // Sized to the row count, so the list does not grow while rows are added.
      final List<UserTrainingPlaceEntity> _result = new ArrayList<UserTrainingPlaceEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final TrainingPlaceEntity _tmpTrainingPlace;
        // The embedded training place is only null when all of its columns are null
        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfImageInactive) && _cursor.isNull(_cursorIndexOfImageActive) && _cursor.isNull(_cursorIndexOfImageInactiveId) && _cursor.isNull(_cursorIndexOfImageInactiveSize) && _cursor.isNull(_cursorIndexOfImageActiveMediaId) && _cursor.isNull(_cursorIndexOfImageActiveMediaSize))) {
          final int _tmpId;
          // `id` is read as a primitive without a null check, unlike the nullable fields below.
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
          _tmpTrainingPlace = new TrainingPlaceEntity(_tmpId,_tmpName,_tmpImageInactive,_tmpImageActive,_tmpImageInactiveId,_tmpImageInactiveSize,_tmpImageActiveMediaId,_tmpImageActiveMediaSize);
        }  else  {
          _tmpTrainingPlace = null;
        }
        // `roomId` is not a constructor argument, so it is read separately and set on the new
        // object afterwards.
        final UserTrainingPlaceEntity _item = new UserTrainingPlaceEntity(_tmpUserId,_tmpTrainingPlace);
        final int _tmpRoomId;
        _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
        _item.setRoomId(_tmpRoomId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The `finally` block closes the cursor and returns the statement to its pool, whether the
      // mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports that this DAO needs no type converters; every column maps directly to a string or
   * integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
