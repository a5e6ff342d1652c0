/*
 * Keeps the downloaded catalogue lists in Room tables for offline use: training places, goals,
 * sports, clubs and goal-sport links. Each list has its own insertion adapter, built once in the
 * constructor. All writes are suspend functions: they go through CoroutinesRoom.execute and wrap
 * the whole array in a single transaction. Only sports and the download count are read here,
 * through blocking queries. Sports are flattened on write: the nested category becomes four
 * columns and the specialities list becomes one text column. getSports reverses both steps. The
 * StringConverter field is shared by the sport write path and getSports, so the serialized text
 * format must stay readable by its own deserializer.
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

import fr.elnobex.neoness.data.database.scheme.CategoryEntity;
import fr.elnobex.neoness.data.database.scheme.GoalSportEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineClubEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineGoalEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineSportEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingPlaceEntity;
import fr.elnobex.neoness.data.database.scheme.StringConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to the catalogue lists that have no DAO of their own: offline_training_place,
 * offline_goal, offline_sport, offline_club and offline_goal_sport. A sport's specialities are
 * kept as JSON text through StringConverter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineDao_Impl extends OfflineDao {
  // Database handle shared by every adapter, the delete statement and both queries.
  private final RoomDatabase __db;

  // Reused for every insertTrainingPlaces call, and its SQL column order fixes the bind positions
  // in its bind method.
  private final EntityInsertionAdapter<OfflineTrainingPlaceEntity> __insertionAdapterOfOfflineTrainingPlaceEntity;

  private final EntityInsertionAdapter<OfflineGoalEntity> __insertionAdapterOfOfflineGoalEntity;

  private final EntityInsertionAdapter<OfflineSportEntity> __insertionAdapterOfOfflineSportEntity;

  // One converter instance is used both to write specialities in the sport adapter and to read
  // them in getSports.
  private final StringConverter __stringConverter = new StringConverter();

  private final EntityInsertionAdapter<OfflineClubEntity> __insertionAdapterOfOfflineClubEntity;

  private final EntityInsertionAdapter<GoalSportEntity> __insertionAdapterOfGoalSportEntity;

  // Reusable DELETE for the goal-sport table, which must be acquired and released around each use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteGoalSports;

  public OfflineDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineTrainingPlaceEntity = new EntityInsertionAdapter<OfflineTrainingPlaceEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means that downloading the same item again overwrites its stored row
        // when it clashes on a unique column, instead of failing the batch.
        return "INSERT OR REPLACE INTO `offline_training_place` (`training_place_id`,`name`,`image_inactive`,`image_active`,`image_inactive_id`,`image_inactive_size`,`image_active_media_id`,`image_active_media_size`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineTrainingPlaceEntity value) {
        // Bind positions follow the column list: 1 is the id, 2 to 4 are text and 5 to 8 are
        // nullable numbers.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getImageInactive() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageInactive());
        }
        if (value.getImageActive() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageActive());
        }
        // The four image number fields are nullable Integers: null binds NULL and any other value
        // is unboxed and bound as a long.
        if (value.getImageInactiveId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getImageInactiveId());
        }
        if (value.getImageInactiveSize() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getImageInactiveSize());
        }
        if (value.getImageActiveMediaId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getImageActiveMediaId());
        }
        if (value.getImageActiveMediaSize() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getImageActiveMediaSize());
        }
      }
    };
    // Goals use exactly the same eight columns and bind order as training places, only in the
    // offline_goal table.
    this.__insertionAdapterOfOfflineGoalEntity = new EntityInsertionAdapter<OfflineGoalEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_goal` (`goal_id`,`name`,`image_inactive`,`image_active`,`image_inactive_id`,`image_inactive_size`,`image_active_media_id`,`image_active_media_size`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineGoalEntity value) {
        // Positions 1 to 8 mirror the training place binding: 1 is goal_id, 2 to 4 are text and 5
        // to 8 are nullable numbers.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getImageInactive() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageInactive());
        }
        if (value.getImageActive() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageActive());
        }
        if (value.getImageInactiveId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getImageInactiveId());
        }
        if (value.getImageInactiveSize() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getImageInactiveSize());
        }
        if (value.getImageActiveMediaId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getImageActiveMediaId());
        }
        if (value.getImageActiveMediaSize() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getImageActiveMediaSize());
        }
      }
    };
    this.__insertionAdapterOfOfflineSportEntity = new EntityInsertionAdapter<OfflineSportEntity>(__db) {
      @Override
      public String createQuery() {
        // Thirteen parameters: 1 to 8 have the same layout as goals, 9 to 12 hold the flattened
        // category and 13 holds the serialized specialities.
        return "INSERT OR REPLACE INTO `offline_sport` (`sport_id`,`name`,`image_inactive`,`image_active`,`image_inactive_id`,`image_inactive_size`,`image_active_media_id`,`image_active_media_size`,`category_id`,`category_name`,`category_color`,`category_color_int`,`specialities`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineSportEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getImageInactive() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageInactive());
        }
        if (value.getImageActive() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageActive());
        }
        if (value.getImageInactiveId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getImageInactiveId());
        }
        if (value.getImageInactiveSize() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getImageInactiveSize());
        }
        if (value.getImageActiveMediaId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getImageActiveMediaId());
        }
        if (value.getImageActiveMediaSize() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getImageActiveMediaSize());
        }
        // A null category writes NULL to all four category columns, and getSports turns exactly
        // that case back into a null category.
        final CategoryEntity _tmpCategory = value.getCategory();
        if (_tmpCategory != null) {
          stmt.bindLong(9, _tmpCategory.getId());
          if (_tmpCategory.getName() == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpCategory.getName());
          }
          if (_tmpCategory.getColor() == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpCategory.getColor());
          }
          // colorInt is a primitive, so whenever a category is present this column is bound as a
          // number, never NULL.
          stmt.bindLong(12, _tmpCategory.getColorInt());
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
        // Whatever text the converter returns is stored as is, and a null result is stored as NULL
        // so the reader skips deserialization for that row.
        final String _tmp = __stringConverter.serializer(value.getSpecialities());
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp);
        }
      }
    };
    this.__insertionAdapterOfOfflineClubEntity = new EntityInsertionAdapter<OfflineClubEntity>(__db) {
      @Override
      public String createQuery() {
        // Clubs have no image columns. Their row is the id, four text fields and the is_main flag.
        return "INSERT OR REPLACE INTO `offline_club` (`club_id`,`name`,`address`,`city`,`zip_code`,`is_main`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineClubEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
        if (value.getCity() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCity());
        }
        if (value.getZipCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getZipCode());
        }
        // isMain is bound as a number, so the column holds its numeric value rather than text.
        stmt.bindLong(6, value.isMain());
      }
    };
    this.__insertionAdapterOfGoalSportEntity = new EntityInsertionAdapter<GoalSportEntity>(__db) {
      @Override
      public String createQuery() {
        // Each goal-sport row links a profiling goal to a sport with gender, specialty and a
        // min/max range.
        return "INSERT OR REPLACE INTO `offline_goal_sport` (`goal_sport_id`,`profiling_goal_id`,`sport_id`,`gender`,`specialty`,`min`,`max`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GoalSportEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getProfilingGoalId());
        stmt.bindLong(3, value.getSportId());
        if (value.getGender() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGender());
        }
        if (value.getSpecialty() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSpecialty());
        }
        // min and max are primitives and are always bound as numbers, with no NULL case.
        stmt.bindLong(6, value.getMin());
        stmt.bindLong(7, value.getMax());
      }
    };
    this.__preparedStmtOfDeleteGoalSports = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM offline_goal_sport";
        return _query;
      }
    };
  }

  @Override
  public Object insertTrainingPlaces(final OfflineTrainingPlaceEntity[] trainingPlaces,
      final Continuation<? super Unit> continuation) {
    // CoroutinesRoom.execute with inTransaction true runs the callable on Room's transaction
    // dispatcher. The Object return and Continuation parameter are how this suspend function is
    // seen from Java: the caller resumes with Unit once the callable returns.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the whole array commit together or, if any insert throws,
        // roll back together.
        __db.beginTransaction();
        try {
          __insertionAdapterOfOfflineTrainingPlaceEntity.insert(trainingPlaces);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertGoals(final OfflineGoalEntity[] goals,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All goals in the array are written in one transaction, and an empty array commits
          // without writing anything.
          __insertionAdapterOfOfflineGoalEntity.insert(goals);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertSports(final OfflineSportEntity[] sports,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each sport is bound through the sport adapter, which also serializes specialities, so
          // a converter failure aborts the whole batch before commit.
          __insertionAdapterOfOfflineSportEntity.insert(sports);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertClubs(final OfflineClubEntity[] clubs,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Clubs are written as one batch, and a row that clashes on a unique column is replaced
          // rather than failing the batch.
          __insertionAdapterOfOfflineClubEntity.insert(clubs);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertGoalSports(final GoalSportEntity[] goalSports,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Goal-sport rows are written in one transaction, so a failure partway through leaves
          // none of this call's rows behind.
          __insertionAdapterOfGoalSportEntity.insert(goalSports);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteGoalSports(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction begins and released only after
        // endTransaction, so the pool never hands it out while it is still executing.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGoalSports.acquire();
        __db.beginTransaction();
        try {
          // Deletes every goal-sport row whatever its goal or sport, and the affected row count is
          // not used.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteGoalSports.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public int isDataDownloaded() {
    // Returns the number of stored sports rather than a boolean. For example, it is 0 before any
    // insertSports call and 12 after twelve distinct sports are stored.
    final String _sql = "SELECT COUNT(*) FROM offline_sport";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocking read that throws if the calling thread is inside a suspending Room transaction.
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

  @Override
  public List<OfflineSportEntity> getSports(final String query) {
    // Both placeholders receive the same query value. A null query makes "? IS NULL" true, so
    // every sport is returned. A non-null query matches any name containing it: "run" matches
    // "Running", since SQLite LIKE ignores ASCII case by default. % and _ inside the query act as
    // wildcards.
    final String _sql = "SELECT * FROM offline_sport WHERE ? IS NULL OR name LIKE '%' || ? || '%'";
    // Two arguments are declared because the query value is bound once for each placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 2;
    // The second placeholder repeats the first binding, so both halves of the WHERE clause test
    // the same value.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name once before the loop. The _1 suffixes separate the
      // category's id and name from the sport's own.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "sport_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfImageInactive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive");
      final int _cursorIndexOfImageActive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active");
      final int _cursorIndexOfImageInactiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive_id");
      final int _cursorIndexOfImageInactiveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive_size");
      final int _cursorIndexOfImageActiveMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active_media_id");
      final int _cursorIndexOfImageActiveMediaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active_media_size");
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "category_color");
      final int _cursorIndexOfColorInt = CursorUtil.getColumnIndexOrThrow(_cursor, "category_color_int");
      final int _cursorIndexOfSpecialities = CursorUtil.getColumnIndexOrThrow(_cursor, "specialities");
      // Sized from the row count, so no match returns an empty list rather than null.
      final List<OfflineSportEntity> _result = new ArrayList<OfflineSportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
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
        // Nullable image numbers stay null when the column is NULL instead of turning into 0.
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
        // The category is treated as absent only when all four category columns are NULL. If even
        // one is set, a CategoryEntity is built and any NULL text fields inside it stay null.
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
          // category_color_int is read with getInt into a primitive, matching the primitive the
          // adapter binds.
          _tmpColorInt = _cursor.getInt(_cursorIndexOfColorInt);
          _tmpCategory = new CategoryEntity(_tmpId_1,_tmpName_1,_tmpColor,_tmpColorInt);
        }
        final List<String> _tmpSpecialities;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfSpecialities)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfSpecialities);
        }
        // A NULL specialities column gives a null list without calling the converter. Any other
        // text is passed to the deserializer.
        _tmpSpecialities = _tmp == null ? null : __stringConverter.deserializer(_tmp);
        // Sports are built entirely through the constructor. Unlike the token and motivation
        // entities, no field is set afterwards.
        _result.add(new OfflineSportEntity(_tmpId,_tmpName,_tmpImageInactive,_tmpImageActive,_tmpImageInactiveId,_tmpImageInactiveSize,_tmpImageActiveMediaId,_tmpImageActiveMediaSize,_tmpCategory,_tmpSpecialities));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list. The StringConverter used above is created directly by this class as a
  // field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
