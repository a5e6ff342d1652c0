/*
 * Stores and reads installation records in the installation table. Each InstallationEntity is
 * split into a roomId column, an id column taken from its InstallationId, and five columns taken
 * from its InstallationInformation. insertInstallation writes through an INSERT OR REPLACE adapter
 * inside a transaction. The three readers query without a transaction: one rebuilds a whole
 * entity, one returns just the id column, and one counts rows. None of the queries orders its
 * rows, so "first" means whichever row SQLite returns first.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.InstallationEntity;
import fr.elnobex.neoness.data.model.InstallationId;
import fr.elnobex.neoness.data.model.InstallationInformation;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class InstallationDao_Impl implements InstallationDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and used only by insertInstallation.
   */
  private final EntityInsertionAdapter<InstallationEntity> __insertionAdapterOfInstallationEntity;

  public InstallationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInstallationEntity = new EntityInsertionAdapter<InstallationEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a roomId of 0 as NULL, while any other value is written as is. For
        // example, roomId 0 becomes NULL and roomId 5 stays 5.
        return "INSERT OR REPLACE INTO `installation` (`roomId`,`id`,`appId`,`appVersion`,`deviceType`,`locale`,`timezone`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InstallationEntity value) {
        // roomId is bound without a null check, unlike the other six columns.
        stmt.bindLong(1, value.getRoomId());
        // If the embedded InstallationId is null, the id column gets NULL; a null id inside it
        // also gets NULL.
        final InstallationId _tmpInstallationId = value.getInstallationId();
        if (_tmpInstallationId != null) {
          if (_tmpInstallationId.getId() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _tmpInstallationId.getId());
          }
        } else {
          stmt.bindNull(2);
        }
        final InstallationInformation _tmpInstallationInformation = value.getInstallationInformation();
        if (_tmpInstallationInformation != null) {
          if (_tmpInstallationInformation.getAppId() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _tmpInstallationInformation.getAppId());
          }
          if (_tmpInstallationInformation.getAppVersion() == null) {
            stmt.bindNull(4);
          } else {
            stmt.bindString(4, _tmpInstallationInformation.getAppVersion());
          }
          if (_tmpInstallationInformation.getDeviceType() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _tmpInstallationInformation.getDeviceType());
          }
          if (_tmpInstallationInformation.getLocale() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpInstallationInformation.getLocale());
          }
          if (_tmpInstallationInformation.getTimezone() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpInstallationInformation.getTimezone());
          }
        } else {
          // A null InstallationInformation sets all five of its columns to NULL. On read,
          // getInstallation turns that back into null information.
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
      }
    };
  }

  @Override
  public void insertInstallation(final InstallationEntity installation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInstallationEntity.insert(installation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public InstallationEntity getInstallation() {
    final String _sql = "SELECT * FROM installation LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "appVersion");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "locale");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
      final InstallationEntity _result;
      if(_cursor.moveToFirst()) {
        final InstallationId _tmpInstallationId;
        // An InstallationId is built only when the id column is not NULL; otherwise the entity
        // gets a null InstallationId.
        if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfId))) {
          final String _tmpId;
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          _tmpInstallationId = new InstallationId(_tmpId);
        } else {
          _tmpInstallationId = null;
        }
        final InstallationInformation _tmpInstallationInformation;
        // An InstallationInformation is built as soon as any one of its five columns is not NULL.
        // An entity saved with information whose fields were all null therefore reads back with
        // null information.
        if (! (_cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfAppVersion) && _cursor.isNull(_cursorIndexOfDeviceType) && _cursor.isNull(_cursorIndexOfLocale) && _cursor.isNull(_cursorIndexOfTimezone))) {
          // Built with the no-argument constructor and then filled field by field through setters.
          _tmpInstallationInformation = new InstallationInformation();
          final String _tmpAppId;
          if (_cursor.isNull(_cursorIndexOfAppId)) {
            _tmpAppId = null;
          } else {
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
          }
          _tmpInstallationInformation.setAppId(_tmpAppId);
          final String _tmpAppVersion;
          if (_cursor.isNull(_cursorIndexOfAppVersion)) {
            _tmpAppVersion = null;
          } else {
            _tmpAppVersion = _cursor.getString(_cursorIndexOfAppVersion);
          }
          _tmpInstallationInformation.setAppVersion(_tmpAppVersion);
          final String _tmpDeviceType;
          if (_cursor.isNull(_cursorIndexOfDeviceType)) {
            _tmpDeviceType = null;
          } else {
            _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
          }
          _tmpInstallationInformation.setDeviceType(_tmpDeviceType);
          final String _tmpLocale;
          if (_cursor.isNull(_cursorIndexOfLocale)) {
            _tmpLocale = null;
          } else {
            _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
          }
          _tmpInstallationInformation.setLocale(_tmpLocale);
          final String _tmpTimezone;
          if (_cursor.isNull(_cursorIndexOfTimezone)) {
            _tmpTimezone = null;
          } else {
            _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
          }
          _tmpInstallationInformation.setTimezone(_tmpTimezone);
        } else {
          _tmpInstallationInformation = null;
        }
        // roomId is not a constructor argument, so it is set on the entity after it is created.
        _result = new InstallationEntity(_tmpInstallationId,_tmpInstallationInformation);
        final int _tmpRoomId;
        _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
        _result.setRoomId(_tmpRoomId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getInstallationId() {
    final String _sql = "SELECT id FROM installation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst() && !_cursor.isNull(0)) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) from installation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list: no type converters are used, because the embedded objects map straight
   * onto plain string columns.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
