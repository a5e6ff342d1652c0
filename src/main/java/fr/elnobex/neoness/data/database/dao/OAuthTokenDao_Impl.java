/*
 * Keeps an OAuth token in the token table and reads it back. Writes use an insertion adapter and a
 * shared DELETE statement, both created once in the constructor, and each write runs in its own
 * transaction. Reads prepare a fresh query each time and close the cursor and release the query in
 * finally. When the table has no rows, getToken returns null, getRefreshToken returns null and
 * getCount returns 0. The interface's default methods are reached by passing this instance to
 * OAuthTokenDao.DefaultImpls.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.OAuthTokenEntity;

import java.util.Collections;
import java.util.List;

/**
 * Room access to the token table. putToken, getFormattedToken and isEmpty have bodies in the
 * Kotlin interface and are delegated to OAuthTokenDao.DefaultImpls.
 */
@SuppressWarnings("unchecked")
public final class OAuthTokenDao_Impl implements OAuthTokenDao {
  /**
   * Database handle shared by the adapter, the delete statement and all queries.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insertToken call, and its column order fixes the bind positions in bind.
   */
  private final EntityInsertionAdapter<OAuthTokenEntity> __insertionAdapterOfOAuthTokenEntity;

  /**
   * Holds the DELETE statement so it can be reused across calls. Each acquire must be matched by a
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllToken;

  public OAuthTokenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOAuthTokenEntity = new EntityInsertionAdapter<OAuthTokenEntity>(__db) {
      @Override
      public String createQuery() {
        // A roomId of 0 is written as NULL by nullif, so SQLite picks a fresh key.
        return "INSERT OR REPLACE INTO `token` (`tokenType`,`expiresIn`,`accessToken`,`refreshToken`,`createdAt`,`roomId`) VALUES (?,?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OAuthTokenEntity value) {
        // Bind positions follow the column list: 1 tokenType, 2 expiresIn, 3 accessToken, 4
        // refreshToken, 5 createdAt and 6 roomId. Text fields bind NULL when they are null.
        if (value.getTokenType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTokenType());
        }
        // expiresIn and createdAt are primitives, so they are always bound as numbers and never as
        // NULL.
        stmt.bindLong(2, value.getExpiresIn());
        if (value.getAccessToken() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAccessToken());
        }
        if (value.getRefreshToken() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRefreshToken());
        }
        stmt.bindLong(5, value.getCreatedAt());
        stmt.bindLong(6, value.getRoomId());
      }
    };
    this.__preparedStmtOfRemoveAllToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM token";
        return _query;
      }
    };
  }

  @Override
  public void insertToken(final OAuthTokenEntity newToken) {
    // Throws if the calling thread is inside a suspending Room transaction, which this blocking
    // write cannot join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs inside its own transaction, so an insert that throws leaves the table as it was.
      __insertionAdapterOfOAuthTokenEntity.insert(newToken);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAllToken() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after
    // endTransaction, so it never goes back to the pool while still in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllToken.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of the table. The affected row count is returned by the call but not
      // used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllToken.release(_stmt);
    }
  }

  @Override
  public void putToken(final OAuthTokenEntity tokenEntity) {
    // Passes this instance to the interface's default body, which then works through this DAO's
    // methods.
    OAuthTokenDao.DefaultImpls.putToken(OAuthTokenDao_Impl.this, tokenEntity);
  }

  @Override
  public String getFormattedToken() {
    return OAuthTokenDao.DefaultImpls.getFormattedToken(OAuthTokenDao_Impl.this);
  }

  @Override
  public boolean isEmpty() {
    return OAuthTokenDao.DefaultImpls.isEmpty(OAuthTokenDao_Impl.this);
  }

  @Override
  public OAuthTokenEntity getToken() {
    final String _sql = "SELECT * FROM token";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name before the first row is read, and a missing column
      // throws instead of returning a partial entity.
      final int _cursorIndexOfTokenType = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenType");
      final int _cursorIndexOfExpiresIn = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresIn");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshToken");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final OAuthTokenEntity _result;
      // Only the first row is read; putToken keeps the table to a single row.
      if(_cursor.moveToFirst()) {
        final String _tmpTokenType;
        if (_cursor.isNull(_cursorIndexOfTokenType)) {
          _tmpTokenType = null;
        } else {
          _tmpTokenType = _cursor.getString(_cursorIndexOfTokenType);
        }
        final int _tmpExpiresIn;
        // expiresIn is read as an int and createdAt as a long, matching the types the constructor
        // takes.
        _tmpExpiresIn = _cursor.getInt(_cursorIndexOfExpiresIn);
        final String _tmpAccessToken;
        if (_cursor.isNull(_cursorIndexOfAccessToken)) {
          _tmpAccessToken = null;
        } else {
          _tmpAccessToken = _cursor.getString(_cursorIndexOfAccessToken);
        }
        final String _tmpRefreshToken;
        if (_cursor.isNull(_cursorIndexOfRefreshToken)) {
          _tmpRefreshToken = null;
        } else {
          _tmpRefreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        }
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _result = new OAuthTokenEntity(_tmpTokenType,_tmpExpiresIn,_tmpAccessToken,_tmpRefreshToken,_tmpCreatedAt);
        // roomId is not a constructor argument, so it is set after the entity is built.
        final int _tmpRoomId;
        _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
        _result.setRoomId(_tmpRoomId);
      } else {
        // An empty table yields null instead of throwing.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getRefreshToken() {
    // Only one column is selected, so it is read by position 0 below.
    final String _sql = "SELECT refreshToken FROM token";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Returns null both when the table has no rows and when the first row's refreshToken is
      // NULL, so the return value alone cannot tell these two cases apart.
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
    // COUNT(*) always produces exactly one row, so the 0 fallback only covers a cursor that
    // unexpectedly has none.
    final String _sql = "SELECT COUNT(*) FROM token";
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
   * Returns an empty list because every token column maps to text or a number directly.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
