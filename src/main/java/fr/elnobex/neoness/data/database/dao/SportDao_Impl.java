/*
 * Stores and loads user sport rows in the user_sport table through a Room database. Each
 * UserSportEntity is flattened into one row: the user id, the roomId, then twelve columns for its
 * nested SportEntity and that sport's CategoryEntity. insertUserSport writes a whole batch in one
 * transaction, using the insertion adapter built once in the constructor. getUserSports reads
 * every row back, rebuilds the nested objects, and turns an all-NULL group of columns back into a
 * null object. Both methods work through the one database handle held in db.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.CategoryEntity;
import fr.elnobex.neoness.data.database.scheme.SportEntity;
import fr.elnobex.neoness.data.database.scheme.UserSportEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SportDao_Impl implements SportDao {
  /**
   * Database handle that both methods use for transactions and queries; the insertion adapter is
   * also tied to it.
   */
  private final RoomDatabase db;

  /**
   * Prepared insert that flattens one UserSportEntity into fourteen bound parameters; it is
   * created once in the constructor and reused for every insert.
   */
  private final EntityInsertionAdapter<UserSportEntity> userSportInsertionAdapter;

  public SportDao_Impl(RoomDatabase db) {
    this.db = db;
    this.userSportInsertionAdapter = new EntityInsertionAdapter<UserSportEntity>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row whose key clashes with an existing one overwrite that row instead
        // of failing. nullif(?, 0) sends a roomId of 0 as NULL, so roomId 0 binds NULL while
        // roomId 7 binds 7. The column order here must match the parameter indexes used in bind.
        return "INSERT OR REPLACE INTO `user_sport` (`user_id`,`roomId`,`id`,`name`,`image_inactive`,`image_active`,`sport_image_inactive_id`,`sport_image_inactive_size`,`sport_image_active_media_id`,`sport_image_active_media_size`,`category_id`,`category_name`,`category_color`,`category_color_int`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSportEntity value) {
        // Parameter indexes are 1-based and follow the column list in createQuery: 1 is the user
        // id, 2 the roomId, 3 to 10 the sport and 11 to 14 its category.
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getRoomId());
        SportEntity _tmpSport = value.getSport();
        // A null sport writes NULL into all twelve sport and category columns, which is the shape
        // getUserSports reads back as a null sport.
        if (_tmpSport != null) {
          stmt.bindLong(3, _tmpSport.getId());
          // Nullable text fields bind NULL explicitly, while the primitive id and colorInt are
          // always bound as numbers.
          if (_tmpSport.getName() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpSport.getName());
          }
          if (_tmpSport.getImageInactive() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpSport.getImageInactive());
          }
          if (_tmpSport.getImageActive() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpSport.getImageActive());
          }
          // The Integer image fields are checked before bindLong because unboxing a null Integer
          // would throw NullPointerException.
          if (_tmpSport.getImageInactiveId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindLong(7, _tmpSport.getImageInactiveId());
          }
          if (_tmpSport.getImageInactiveSize() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindLong(8, _tmpSport.getImageInactiveSize());
          }
          if (_tmpSport.getImageActiveMediaId() == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindLong(9, _tmpSport.getImageActiveMediaId());
          }
          if (_tmpSport.getImageActiveMediaSize() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindLong(10, _tmpSport.getImageActiveMediaSize());
          }
          CategoryEntity _tmpCategory = _tmpSport.getCategory();
          // A sport without a category leaves columns 11 to 14 NULL while the sport columns keep
          // their values.
          if (_tmpCategory != null) {
            stmt.bindLong(11, _tmpCategory.getId());
            if (_tmpCategory.getName() == null) {
              stmt.bindNull(12);
            } else {
              stmt.bindString(12, _tmpCategory.getName());
            }
            if (_tmpCategory.getColor() == null) {
              stmt.bindNull(13);
            } else {
              stmt.bindString(13, _tmpCategory.getColor());
            }
            stmt.bindLong(14, _tmpCategory.getColorInt());
          } else {
            stmt.bindNull(11);
            stmt.bindNull(12);
            stmt.bindNull(13);
            stmt.bindNull(14);
          }
        } else {
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
      }
    };
  }

  @Override
  public void insertUserSport(final UserSportEntity... userSportEntity) {
    // Refuses to run inside a suspending transaction, then wraps the batch in one transaction. If
    // any insert throws, endTransaction runs without setTransactionSuccessful and the whole batch
    // is rolled back. An empty array commits a transaction that writes nothing.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      userSportInsertionAdapter.insert(userSportEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<UserSportEntity> getUserSports() {
    final String _sql = "SELECT * FROM user_sport";
    // The query takes no bind arguments, hence the count of 0; the acquired statement is released
    // in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop, and getColumnIndexOrThrow
      // throws if a column is missing rather than reading the wrong one. The sport and category id
      // and name columns are told apart by their prefixed names.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImageInactive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive");
      final int _cursorIndexOfImageActive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active");
      final int _cursorIndexOfImageInactiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "sport_image_inactive_id");
      final int _cursorIndexOfImageInactiveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "sport_image_inactive_size");
      final int _cursorIndexOfImageActiveMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "sport_image_active_media_id");
      final int _cursorIndexOfImageActiveMediaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "sport_image_active_media_size");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "category_color");
      final int _cursorIndexOfColorInt = CursorUtil.getColumnIndexOrThrow(_cursor, "category_color_int");
      // The list is presized to the row count; an empty table yields an empty list, not null.
      final List<UserSportEntity> _result = new ArrayList<UserSportEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserSportEntity _item;
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final SportEntity _tmpSport;
        // The sport is null only when all twelve of its columns, category included, are NULL,
        // mirroring how bind stores a null sport. A single non-NULL column, say image_active,
        // still yields a SportEntity with the other fields null.
        if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfImageInactive) && _cursor.isNull(_cursorIndexOfImageActive) && _cursor.isNull(_cursorIndexOfImageInactiveId) && _cursor.isNull(_cursorIndexOfImageInactiveSize) && _cursor.isNull(_cursorIndexOfImageActiveMediaId) && _cursor.isNull(_cursorIndexOfImageActiveMediaSize) && _cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfColor) && _cursor.isNull(_cursorIndexOfColorInt)) {
          _tmpSport = null;
        } else {
          final int _tmpId;
          // id is read as a plain int, so unlike the nullable text and Integer fields below it has
          // no null branch.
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
          final CategoryEntity _tmpCategory;
          // Same rule one level down: a category is rebuilt unless all four category columns are
          // NULL, and a null category still leaves the sport itself non-null.
          if (_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfColor) && _cursor.isNull(_cursorIndexOfColorInt)) {
            _tmpCategory = null;
          } else {
            final int _tmpId_1;
            _tmpId_1 = _cursor.getInt(_cursorIndexOfId_1);
            final String _tmpName_1;
            if (_cursor.isNull(_cursorIndexOfName_1)) {
              _tmpName_1 = null;
            } else {
              _tmpName_1 = _cursor.getString(_cursorIndexOfName_1);
            }
            final String _tmpColor;
            if (_cursor.isNull(_cursorIndexOfColor)) {
              _tmpColor = null;
            } else {
              _tmpColor = _cursor.getString(_cursorIndexOfColor);
            }
            final int _tmpColorInt;
            _tmpColorInt = _cursor.getInt(_cursorIndexOfColorInt);
            _tmpCategory = new CategoryEntity(_tmpId_1,_tmpName_1,_tmpColor,_tmpColorInt);
          }
          _tmpSport = new SportEntity(_tmpId,_tmpName,_tmpImageInactive,_tmpImageActive,_tmpImageInactiveId,_tmpImageInactiveSize,_tmpImageActiveMediaId,_tmpImageActiveMediaSize,_tmpCategory);
        }
        // roomId is not a constructor argument, so it is copied onto the item through setRoomId
        // after construction.
        _item = new UserSportEntity(_tmpUserId,_tmpSport);
        final int _tmpRoomId;
        _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
        _item.setRoomId(_tmpRoomId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if reading throws: closes the cursor and releases the query object, which must
      // not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports an empty list of converter classes for this DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
