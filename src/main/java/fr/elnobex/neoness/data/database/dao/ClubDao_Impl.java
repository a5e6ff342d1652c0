package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.ClubEntity;
import fr.elnobex.neoness.data.database.scheme.UserClubEntity;
import fr.elnobex.neoness.data.model.Club;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room access to the user_club table, where a user's club is stored as flat columns on the same
 * row. is_main goes through Club.Converter, as in UserDao_Impl.
 */
@SuppressWarnings("unchecked")
public final class ClubDao_Impl implements ClubDao {
  private final Club.Converter __clubConverter = new Club.Converter();

  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UserClubEntity> __insertionAdapterOfUserClubEntity;

  public ClubDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserClubEntity = new EntityInsertionAdapter<UserClubEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_club` (`user_id`,`roomId`,`club_id`,`name`,`address`,`city`,`zipCode`,`is_main`) VALUES (?,nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserClubEntity value) {
        stmt.bindLong(1, value.getUserId());
        stmt.bindLong(2, value.getRoomId());
        final ClubEntity _tmpClub = value.getClub();
        if (_tmpClub != null) {
          stmt.bindLong(3, _tmpClub.getId());
          if (_tmpClub.getName() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpClub.getName());
          }
          if (_tmpClub.getAddress() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpClub.getAddress());
          }
          if (_tmpClub.getCity() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpClub.getCity());
          }
          if (_tmpClub.getZipCode() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpClub.getZipCode());
          }
          final int _tmp;
          _tmp = __clubConverter.deSerialize(_tmpClub.isMain());
          stmt.bindLong(8, _tmp);
        } else {
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
        }
      }
    };
  }

  @Override
  public void insertUserClub(final UserClubEntity... userClubEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserClubEntity.insert(userClubEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<UserClubEntity> getUserClubs() {
    final String _sql = "SELECT * FROM user_club";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "club_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "zipCode");
      final int _cursorIndexOfIsMain = CursorUtil.getColumnIndexOrThrow(_cursor, "is_main");
      final List<UserClubEntity> _result = new ArrayList<UserClubEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final ClubEntity _tmpClub;
        if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfZipCode) && _cursor.isNull(_cursorIndexOfIsMain))) {
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpAddress;
          if (_cursor.isNull(_cursorIndexOfAddress)) {
            _tmpAddress = null;
          } else {
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
          }
          final String _tmpCity;
          if (_cursor.isNull(_cursorIndexOfCity)) {
            _tmpCity = null;
          } else {
            _tmpCity = _cursor.getString(_cursorIndexOfCity);
          }
          final String _tmpZipCode;
          if (_cursor.isNull(_cursorIndexOfZipCode)) {
            _tmpZipCode = null;
          } else {
            _tmpZipCode = _cursor.getString(_cursorIndexOfZipCode);
          }
          final boolean _tmpIsMain;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsMain);
          _tmpIsMain = __clubConverter.serialize(_tmp);
          _tmpClub = new ClubEntity(_tmpId,_tmpName,_tmpAddress,_tmpCity,_tmpZipCode,_tmpIsMain);
        }  else  {
          _tmpClub = null;
        }
        final UserClubEntity _item = new UserClubEntity(_tmpUserId,_tmpClub);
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

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
