/*
 * Stores and loads user subscription option rows in the user_subscription_option table through a
 * Room database. A UserSubscriptionOptionEntity is flattened into the user id, the roomId and
 * seven columns for its nested SubscriptionOptionEntity. Its two boolean flags pass through one
 * Club.Converter: deSerialize turns each boolean into the int that is stored, and serialize turns
 * the stored int back into a boolean. insertUserSubscriptionOption writes a batch in one
 * transaction, and getUserSubscriptionOptions reads every row, rebuilding the nested option or
 * leaving it null when all its columns are NULL.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.SubscriptionOptionEntity;
import fr.elnobex.neoness.data.database.scheme.UserSubscriptionOptionEntity;
import fr.elnobex.neoness.data.model.Club;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SubscriptionOptionDao_Impl implements SubscriptionOptionDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter<UserSubscriptionOptionEntity> userSubscriptionOptionInsertionAdapter;

  /**
   * Shared by the insert binding and the read loop, so the stored flag values and the booleans
   * read back go through the same pair of methods.
   */
  private final Club.Converter converter = new Club.Converter();

  public SubscriptionOptionDao_Impl(RoomDatabase db) {
    this.db = db;
    this.userSubscriptionOptionInsertionAdapter = new EntityInsertionAdapter<UserSubscriptionOptionEntity>(db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row whose key clashes, and nullif(?, 0) stores a roomId of 0 as
        // NULL. The column order must match the parameter indexes in bind.
        return "INSERT OR REPLACE INTO `user_subscription_option` (`user_id`,`roomId`,`subscription_option_id`,`subscription_option_name`,`is_active`,`price`,`picture`,`description`,`is_hidden`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt,
          UserSubscriptionOptionEntity value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getRoomId());
        SubscriptionOptionEntity _tmpSubscriptionOption = value.getSubscriptionOption();
        // A null option binds NULL into columns 3 to 9, the all-NULL shape that the read path maps
        // back to a null option.
        if (_tmpSubscriptionOption != null) {
          stmt.bindLong(3, _tmpSubscriptionOption.getId());
          if (_tmpSubscriptionOption.getName() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpSubscriptionOption.getName());
          }
          final int _tmp;
          // is_active is stored as the int that converter.deSerialize returns for the boolean;
          // is_hidden below takes the same path.
          _tmp = converter.deSerialize(_tmpSubscriptionOption.isActive());
          stmt.bindLong(5, _tmp);
          // price is a primitive double, bound with bindDouble and read back with getDouble.
          stmt.bindDouble(6, _tmpSubscriptionOption.getPrice());
          if (_tmpSubscriptionOption.getPicture() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpSubscriptionOption.getPicture());
          }
          if (_tmpSubscriptionOption.getDescription() == null) {
            stmt.bindNull(8);
          } else {
            stmt.bindString(8, _tmpSubscriptionOption.getDescription());
          }
          final int _tmp_1;
          _tmp_1 = converter.deSerialize(_tmpSubscriptionOption.isHidden());
          stmt.bindLong(9, _tmp_1);
        } else {
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
      }
    };
  }

  @Override
  public void insertUserSubscriptionOption(final UserSubscriptionOptionEntity... userSubscriptionOptionEntity) {
    // One transaction covers the whole batch: if any insert throws, nothing is marked successful
    // and every row of the call is rolled back.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      userSubscriptionOptionInsertionAdapter.insert(userSubscriptionOptionEntity);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<UserSubscriptionOptionEntity> getUserSubscriptionOptions() {
    final String _sql = "SELECT * FROM user_subscription_option";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      // The option's id and name live in the prefixed columns subscription_option_id and
      // subscription_option_name, while the other option fields use their bare names.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_option_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_option_name");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "is_active");
      final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
      final List<UserSubscriptionOptionEntity> _result = new ArrayList<UserSubscriptionOptionEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserSubscriptionOptionEntity _item;
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final SubscriptionOptionEntity _tmpSubscriptionOption;
        // The option is null only when all seven option columns are NULL. Otherwise the id, price
        // and both flags are read as primitives, so they have no null branch.
        if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfPicture) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfIsHidden)) {
          _tmpSubscriptionOption = null;
        } else {
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final boolean _tmpIsActive;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsActive);
          // converter.serialize maps the stored int back to a boolean, the reverse of the
          // deSerialize call in bind.
          _tmpIsActive = converter.serialize(_tmp);
          final double _tmpPrice;
          _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
          final String _tmpPicture;
          if (_cursor.isNull(_cursorIndexOfPicture)) {
            _tmpPicture = null;
          } else {
            _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
          }
          final String _tmpDescription;
          if (_cursor.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          }
          final boolean _tmpIsHidden;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
          _tmpIsHidden = converter.serialize(_tmp_1);
          _tmpSubscriptionOption = new SubscriptionOptionEntity(_tmpId,_tmpName,_tmpIsActive,_tmpPrice,_tmpPicture,_tmpDescription,_tmpIsHidden);
        }
        // roomId is not passed to the constructor, so it is set afterwards through setRoomId.
        _item = new UserSubscriptionOptionEntity(_tmpUserId,_tmpSubscriptionOption);
        final int _tmpRoomId;
        _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
        _item.setRoomId(_tmpRoomId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if reading throws, closing the cursor and releasing the query object so that it
      // is not used again.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
