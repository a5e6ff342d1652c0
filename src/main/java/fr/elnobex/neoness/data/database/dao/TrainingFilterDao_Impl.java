/*
 * Stores and reads training filter records in the SQLite table training_filter through Room. Each
 * row keeps scalar fields as plain columns, and keeps its nine list fields as strings made by
 * three converter instances. The insertion adapter serializes those lists on write, and every read
 * path deserializes them back into a TrainingFilterEntity. Writes are an insert-or-replace of one
 * entity and a wipe of the whole table. Reads are a lookup by id and training type, a LiveData
 * form of that lookup that reruns when the table changes, and a full listing, all sharing the one
 * RoomDatabase given to the constructor.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.StringToMinimalMachineConverter;
import fr.elnobex.neoness.data.database.scheme.StringToProfilingClubConverter;
import fr.elnobex.neoness.data.database.scheme.StringToProfilingItemListConverter;
import fr.elnobex.neoness.data.database.scheme.TrainingFilterEntity;
import fr.elnobex.neoness.data.model.MinimalMachine;
import fr.elnobex.neoness.data.model.ProfilingClub;
import fr.elnobex.neoness.data.model.ProfilingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class TrainingFilterDao_Impl implements TrainingFilterDao {
  /**
   * Database handle behind every transaction, pooled statement and invalidation tracker used in
   * this class.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the insert statement once and binds one entity's fifteen values into it on each
   * insert call.
   */
  private final EntityInsertionAdapter<TrainingFilterEntity> __insertionAdapterOfTrainingFilterEntity;

  /**
   * Converter for the clubs column. The same instance serializes in bind and deserializes in all
   * three read paths, so the stored text format matches on both sides.
   */
  private final StringToProfilingClubConverter __stringToProfilingClubConverter = new StringToProfilingClubConverter();

  /**
   * One instance shared by seven columns: bodyZones, goals, sports, durations, places,
   * specialities and activities.
   */
  private final StringToProfilingItemListConverter __stringToProfilingItemListConverter = new StringToProfilingItemListConverter();

  /**
   * Converter used only for the machines column.
   */
  private final StringToMinimalMachineConverter __stringToMinimalMachineConverter = new StringToMinimalMachineConverter();

  /**
   * Reusable DELETE statement. Each acquire must be matched by a release, or the shared statement
   * stays checked out.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllFilters;

  /**
   * Only builds the two statement holders bound to the database; no SQL runs until a method is
   * called.
   */
  public TrainingFilterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrainingFilterEntity = new EntityInsertionAdapter<TrainingFilterEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any existing row that conflicts on a unique key and writes the
        // new one, instead of failing. nullif(?, 0) turns a roomId of 0 into NULL. When roomId is
        // the table's integer primary key, SQLite then picks the next rowid itself. For example,
        // an entity with roomId 0 gets a fresh row, while one with roomId 5 overwrites row 5.
        return "INSERT OR REPLACE INTO `training_filter` (`roomId`,`id`,`name`,`clubs`,`bodyZones`,`goals`,`sports`,`machines`,`durations`,`places`,`specialities`,`activities`,`schedule`,`level`,`trainingType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrainingFilterEntity value) {
        // Placeholders 1 to 15 follow the column list in the query above. Changing the order in
        // one place without the other would store values under the wrong columns.
        stmt.bindLong(1, value.getRoomId());
        stmt.bindLong(2, value.getId());
        // The platform statement rejects a null string in bindString, so a null name is bound as
        // SQL NULL instead.
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // A null string from the converter is stored as SQL NULL. The read paths then pass null
        // back into the matching deserializer.
        final String _tmp = __stringToProfilingClubConverter.serializer(value.getClubs());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // Positions 5 to 7 and 9 to 12 all go through the same list converter. Only their
        // placeholder index differs.
        final String _tmp_1 = __stringToProfilingItemListConverter.serializer(value.getBodyZones());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        final String _tmp_2 = __stringToProfilingItemListConverter.serializer(value.getGoals());
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_2);
        }
        final String _tmp_3 = __stringToProfilingItemListConverter.serializer(value.getSports());
        if (_tmp_3 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_3);
        }
        // Machines hold a different element type, so they use their own converter.
        final String _tmp_4 = __stringToMinimalMachineConverter.serializer(value.getMachines());
        if (_tmp_4 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_4);
        }
        final String _tmp_5 = __stringToProfilingItemListConverter.serializer(value.getDurations());
        if (_tmp_5 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_5);
        }
        final String _tmp_6 = __stringToProfilingItemListConverter.serializer(value.getPlaces());
        if (_tmp_6 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_6);
        }
        final String _tmp_7 = __stringToProfilingItemListConverter.serializer(value.getSpecialities());
        if (_tmp_7 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_7);
        }
        final String _tmp_8 = __stringToProfilingItemListConverter.serializer(value.getActivities());
        if (_tmp_8 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_8);
        }
        // Schedule, level and trainingType are boxed values. Passing a null one straight to
        // bindLong would fail on unboxing, so null is checked first. Level and trainingType are
        // widened from int to long.
        if (value.getSchedule() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getSchedule());
        }
        if (value.getLevel() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getLevel());
        }
        // A row saved with a null trainingType never matches the trainingType=? test in the
        // lookups, because NULL compared with any value is not true.
        if (value.getTrainingType() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getTrainingType());
        }
      }
    };
    // No WHERE clause, so executing this statement removes every row in the table.
    this.__preparedStmtOfRemoveAllFilters = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM training_filter";
        return _query;
      }
    };
  }

  @Override
  public void insertFilter(final TrainingFilterEntity trainingFilterEntity) {
    // Guards against calling this blocking write from inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    // The single insert runs inside a transaction. It commits only if setTransactionSuccessful is
    // reached, so an exception from bind or a converter rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTrainingFilterEntity.insert(trainingFilterEntity);
      __db.setTransactionSuccessful();
    } finally {
      // Commits or rolls back. Once the outermost transaction ends, Room's invalidation tracker is
      // refreshed, which makes any live lookup from getFilterLiveData rerun.
      __db.endTransaction();
    }
  }

  @Override
  public void removeAllFilters() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts. It is released in the finally block
    // after endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllFilters.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows that executeUpdateDelete returns is discarded. Deleting from an
      // empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllFilters.release(_stmt);
    }
  }

  /**
   * Builds a lookup that is evaluated lazily. The query runs on Room's background executor once
   * the LiveData has an active observer, and runs again each time a write touches training_filter.
   * For example, after insertFilter replaces the matching row, observers receive the new entity,
   * and after removeAllFilters they receive null.
   */
  @Override
  public LiveData<TrainingFilterEntity> getFilterLiveData(final int filterId, final int trainingType) {
    // Both conditions must hold. A row with the right id but another training type is not
    // returned.
    final String _sql = "SELECT * FROM training_filter where id=? and trainingType=?";
    // Takes a pooled query with two arguments. It is not released here, because the callable
    // reruns it on every invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, filterId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, trainingType);
    // Watches only the training_filter table. The true flag makes each evaluation run inside a
    // transaction, which the callable opens itself.
    return __db.getInvalidationTracker().createLiveData(new String[]{"training_filter"}, true, new Callable<TrainingFilterEntity>() {
      @Override
      public TrainingFilterEntity call() throws Exception {
        // Reading inside a transaction gives the cursor one consistent view of the table. The
        // outer finally ends it whether the read succeeds or throws.
        __db.beginTransaction();
        try {
          // The false and null arguments mean the cursor is read directly, with no copy and no
          // cancellation signal.
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Column positions are looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws if the schema lacks one of these columns.
            final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfClubs = CursorUtil.getColumnIndexOrThrow(_cursor, "clubs");
            final int _cursorIndexOfBodyZones = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyZones");
            final int _cursorIndexOfGoals = CursorUtil.getColumnIndexOrThrow(_cursor, "goals");
            final int _cursorIndexOfSports = CursorUtil.getColumnIndexOrThrow(_cursor, "sports");
            final int _cursorIndexOfMachines = CursorUtil.getColumnIndexOrThrow(_cursor, "machines");
            final int _cursorIndexOfDurations = CursorUtil.getColumnIndexOrThrow(_cursor, "durations");
            final int _cursorIndexOfPlaces = CursorUtil.getColumnIndexOrThrow(_cursor, "places");
            final int _cursorIndexOfSpecialities = CursorUtil.getColumnIndexOrThrow(_cursor, "specialities");
            final int _cursorIndexOfActivities = CursorUtil.getColumnIndexOrThrow(_cursor, "activities");
            final int _cursorIndexOfSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule");
            final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfTrainingType = CursorUtil.getColumnIndexOrThrow(_cursor, "trainingType");
            final TrainingFilterEntity _result;
            // Only the first row is used. If several rows share this id and trainingType, the one
            // SQLite returns first wins, and with no ORDER BY that choice is not defined.
            if(_cursor.moveToFirst()) {
              final int _tmpRoomId;
              // getInt reads a NULL roomId or id as 0, since these are primitive fields.
              _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfClubs)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfClubs);
              }
              final List<ProfilingClub> _tmpClubs;
              // The deserializer also receives null when the column is NULL. What it returns for
              // null becomes the entity's list value.
              _tmpClubs = __stringToProfilingClubConverter.deserializer(_tmp);
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfBodyZones)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfBodyZones);
              }
              final List<ProfilingItem> _tmpBodyZones;
              _tmpBodyZones = __stringToProfilingItemListConverter.deserializer(_tmp_1);
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfGoals)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfGoals);
              }
              final List<ProfilingItem> _tmpGoals;
              _tmpGoals = __stringToProfilingItemListConverter.deserializer(_tmp_2);
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfSports)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfSports);
              }
              final List<ProfilingItem> _tmpSports;
              _tmpSports = __stringToProfilingItemListConverter.deserializer(_tmp_3);
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfMachines)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfMachines);
              }
              final List<MinimalMachine> _tmpMachines;
              _tmpMachines = __stringToMinimalMachineConverter.deserializer(_tmp_4);
              final String _tmp_5;
              if (_cursor.isNull(_cursorIndexOfDurations)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getString(_cursorIndexOfDurations);
              }
              final List<ProfilingItem> _tmpDurations;
              _tmpDurations = __stringToProfilingItemListConverter.deserializer(_tmp_5);
              final String _tmp_6;
              if (_cursor.isNull(_cursorIndexOfPlaces)) {
                _tmp_6 = null;
              } else {
                _tmp_6 = _cursor.getString(_cursorIndexOfPlaces);
              }
              final List<ProfilingItem> _tmpPlaces;
              _tmpPlaces = __stringToProfilingItemListConverter.deserializer(_tmp_6);
              final String _tmp_7;
              if (_cursor.isNull(_cursorIndexOfSpecialities)) {
                _tmp_7 = null;
              } else {
                _tmp_7 = _cursor.getString(_cursorIndexOfSpecialities);
              }
              final List<ProfilingItem> _tmpSpecialities;
              _tmpSpecialities = __stringToProfilingItemListConverter.deserializer(_tmp_7);
              final String _tmp_8;
              if (_cursor.isNull(_cursorIndexOfActivities)) {
                _tmp_8 = null;
              } else {
                _tmp_8 = _cursor.getString(_cursorIndexOfActivities);
              }
              final List<ProfilingItem> _tmpActivities;
              _tmpActivities = __stringToProfilingItemListConverter.deserializer(_tmp_8);
              // Schedule is read as a Long to match its bindLong storage. Level and trainingType
              // are read back as Integer.
              final Long _tmpSchedule;
              if (_cursor.isNull(_cursorIndexOfSchedule)) {
                _tmpSchedule = null;
              } else {
                _tmpSchedule = _cursor.getLong(_cursorIndexOfSchedule);
              }
              final Integer _tmpLevel;
              if (_cursor.isNull(_cursorIndexOfLevel)) {
                _tmpLevel = null;
              } else {
                _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
              }
              final Integer _tmpTrainingType;
              if (_cursor.isNull(_cursorIndexOfTrainingType)) {
                _tmpTrainingType = null;
              } else {
                _tmpTrainingType = _cursor.getInt(_cursorIndexOfTrainingType);
              }
              // The arguments follow the entity constructor's order. Several of them share the
              // type List<ProfilingItem>, so swapping two of them would still compile but would
              // mix up the fields.
              _result = new TrainingFilterEntity(_tmpRoomId,_tmpId,_tmpName,_tmpClubs,_tmpBodyZones,_tmpGoals,_tmpSports,_tmpMachines,_tmpDurations,_tmpPlaces,_tmpSpecialities,_tmpActivities,_tmpSchedule,_tmpLevel,_tmpTrainingType);
            } else {
              // When no row matches, observers receive null rather than an empty entity.
              _result = null;
            }
            // Marking a read-only transaction successful just lets endTransaction commit instead
            // of rolling back. The value is returned either way.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed here, before the outer finally ends the transaction.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when this callable is garbage-collected. Until then,
        // every live lookup keeps one query out of the pool.
        _statement.release();
      }
    });
  }

  /**
   * Runs the same lookup as getFilterLiveData once, on the calling thread. It returns the first
   * matching row or null, and the query is released afterwards.
   */
  @Override
  public TrainingFilterEntity getFilter(final int filterId, final int trainingType) {
    final String _sql = "SELECT * FROM training_filter where id=? and trainingType=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, filterId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, trainingType);
    // The two arguments are bound before this check, so a failed check leaves the acquired query
    // unreleased.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfClubs = CursorUtil.getColumnIndexOrThrow(_cursor, "clubs");
        final int _cursorIndexOfBodyZones = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyZones");
        final int _cursorIndexOfGoals = CursorUtil.getColumnIndexOrThrow(_cursor, "goals");
        final int _cursorIndexOfSports = CursorUtil.getColumnIndexOrThrow(_cursor, "sports");
        final int _cursorIndexOfMachines = CursorUtil.getColumnIndexOrThrow(_cursor, "machines");
        final int _cursorIndexOfDurations = CursorUtil.getColumnIndexOrThrow(_cursor, "durations");
        final int _cursorIndexOfPlaces = CursorUtil.getColumnIndexOrThrow(_cursor, "places");
        final int _cursorIndexOfSpecialities = CursorUtil.getColumnIndexOrThrow(_cursor, "specialities");
        final int _cursorIndexOfActivities = CursorUtil.getColumnIndexOrThrow(_cursor, "activities");
        final int _cursorIndexOfSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule");
        final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
        final int _cursorIndexOfTrainingType = CursorUtil.getColumnIndexOrThrow(_cursor, "trainingType");
        final TrainingFilterEntity _result;
        // The same first-row rule applies as in the live lookup.
        if(_cursor.moveToFirst()) {
          final int _tmpRoomId;
          _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfClubs)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfClubs);
          }
          final List<ProfilingClub> _tmpClubs;
          _tmpClubs = __stringToProfilingClubConverter.deserializer(_tmp);
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfBodyZones)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfBodyZones);
          }
          final List<ProfilingItem> _tmpBodyZones;
          _tmpBodyZones = __stringToProfilingItemListConverter.deserializer(_tmp_1);
          final String _tmp_2;
          if (_cursor.isNull(_cursorIndexOfGoals)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getString(_cursorIndexOfGoals);
          }
          final List<ProfilingItem> _tmpGoals;
          _tmpGoals = __stringToProfilingItemListConverter.deserializer(_tmp_2);
          final String _tmp_3;
          if (_cursor.isNull(_cursorIndexOfSports)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getString(_cursorIndexOfSports);
          }
          final List<ProfilingItem> _tmpSports;
          _tmpSports = __stringToProfilingItemListConverter.deserializer(_tmp_3);
          final String _tmp_4;
          if (_cursor.isNull(_cursorIndexOfMachines)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getString(_cursorIndexOfMachines);
          }
          final List<MinimalMachine> _tmpMachines;
          _tmpMachines = __stringToMinimalMachineConverter.deserializer(_tmp_4);
          final String _tmp_5;
          if (_cursor.isNull(_cursorIndexOfDurations)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _cursor.getString(_cursorIndexOfDurations);
          }
          final List<ProfilingItem> _tmpDurations;
          _tmpDurations = __stringToProfilingItemListConverter.deserializer(_tmp_5);
          final String _tmp_6;
          if (_cursor.isNull(_cursorIndexOfPlaces)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _cursor.getString(_cursorIndexOfPlaces);
          }
          final List<ProfilingItem> _tmpPlaces;
          _tmpPlaces = __stringToProfilingItemListConverter.deserializer(_tmp_6);
          final String _tmp_7;
          if (_cursor.isNull(_cursorIndexOfSpecialities)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _cursor.getString(_cursorIndexOfSpecialities);
          }
          final List<ProfilingItem> _tmpSpecialities;
          _tmpSpecialities = __stringToProfilingItemListConverter.deserializer(_tmp_7);
          final String _tmp_8;
          if (_cursor.isNull(_cursorIndexOfActivities)) {
            _tmp_8 = null;
          } else {
            _tmp_8 = _cursor.getString(_cursorIndexOfActivities);
          }
          final List<ProfilingItem> _tmpActivities;
          _tmpActivities = __stringToProfilingItemListConverter.deserializer(_tmp_8);
          final Long _tmpSchedule;
          if (_cursor.isNull(_cursorIndexOfSchedule)) {
            _tmpSchedule = null;
          } else {
            _tmpSchedule = _cursor.getLong(_cursorIndexOfSchedule);
          }
          final Integer _tmpLevel;
          if (_cursor.isNull(_cursorIndexOfLevel)) {
            _tmpLevel = null;
          } else {
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
          }
          final Integer _tmpTrainingType;
          if (_cursor.isNull(_cursorIndexOfTrainingType)) {
            _tmpTrainingType = null;
          } else {
            _tmpTrainingType = _cursor.getInt(_cursorIndexOfTrainingType);
          }
          _result = new TrainingFilterEntity(_tmpRoomId,_tmpId,_tmpName,_tmpClubs,_tmpBodyZones,_tmpGoals,_tmpSports,_tmpMachines,_tmpDurations,_tmpPlaces,_tmpSpecialities,_tmpActivities,_tmpSchedule,_tmpLevel,_tmpTrainingType);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // The query is used only once here, so it goes back to the pool right after the cursor
        // closes.
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Reads every row with no transaction and no filter. An empty table yields an empty list, never
   * null.
   */
  @Override
  public List<TrainingFilterEntity> getAllFilter() {
    final String _sql = "SELECT * FROM training_filter";
    // Zero arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfClubs = CursorUtil.getColumnIndexOrThrow(_cursor, "clubs");
      final int _cursorIndexOfBodyZones = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyZones");
      final int _cursorIndexOfGoals = CursorUtil.getColumnIndexOrThrow(_cursor, "goals");
      final int _cursorIndexOfSports = CursorUtil.getColumnIndexOrThrow(_cursor, "sports");
      final int _cursorIndexOfMachines = CursorUtil.getColumnIndexOrThrow(_cursor, "machines");
      final int _cursorIndexOfDurations = CursorUtil.getColumnIndexOrThrow(_cursor, "durations");
      final int _cursorIndexOfPlaces = CursorUtil.getColumnIndexOrThrow(_cursor, "places");
      final int _cursorIndexOfSpecialities = CursorUtil.getColumnIndexOrThrow(_cursor, "specialities");
      final int _cursorIndexOfActivities = CursorUtil.getColumnIndexOrThrow(_cursor, "activities");
      final int _cursorIndexOfSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfTrainingType = CursorUtil.getColumnIndexOrThrow(_cursor, "trainingType");
      // Sizing the list from getCount avoids growing it while rows are added.
      final List<TrainingFilterEntity> _result = new ArrayList<TrainingFilterEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // stops after the last.
      while(_cursor.moveToNext()) {
        final TrainingFilterEntity _item;
        final int _tmpRoomId;
        _tmpRoomId = _cursor.getInt(_cursorIndexOfRoomId);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfClubs)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfClubs);
        }
        final List<ProfilingClub> _tmpClubs;
        _tmpClubs = __stringToProfilingClubConverter.deserializer(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfBodyZones)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfBodyZones);
        }
        final List<ProfilingItem> _tmpBodyZones;
        _tmpBodyZones = __stringToProfilingItemListConverter.deserializer(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfGoals)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfGoals);
        }
        final List<ProfilingItem> _tmpGoals;
        _tmpGoals = __stringToProfilingItemListConverter.deserializer(_tmp_2);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfSports)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfSports);
        }
        final List<ProfilingItem> _tmpSports;
        _tmpSports = __stringToProfilingItemListConverter.deserializer(_tmp_3);
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfMachines)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfMachines);
        }
        final List<MinimalMachine> _tmpMachines;
        _tmpMachines = __stringToMinimalMachineConverter.deserializer(_tmp_4);
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfDurations)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfDurations);
        }
        final List<ProfilingItem> _tmpDurations;
        _tmpDurations = __stringToProfilingItemListConverter.deserializer(_tmp_5);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPlaces)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPlaces);
        }
        final List<ProfilingItem> _tmpPlaces;
        _tmpPlaces = __stringToProfilingItemListConverter.deserializer(_tmp_6);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfSpecialities)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfSpecialities);
        }
        final List<ProfilingItem> _tmpSpecialities;
        _tmpSpecialities = __stringToProfilingItemListConverter.deserializer(_tmp_7);
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfActivities)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfActivities);
        }
        final List<ProfilingItem> _tmpActivities;
        _tmpActivities = __stringToProfilingItemListConverter.deserializer(_tmp_8);
        final Long _tmpSchedule;
        if (_cursor.isNull(_cursorIndexOfSchedule)) {
          _tmpSchedule = null;
        } else {
          _tmpSchedule = _cursor.getLong(_cursorIndexOfSchedule);
        }
        final Integer _tmpLevel;
        if (_cursor.isNull(_cursorIndexOfLevel)) {
          _tmpLevel = null;
        } else {
          _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        }
        final Integer _tmpTrainingType;
        if (_cursor.isNull(_cursorIndexOfTrainingType)) {
          _tmpTrainingType = null;
        } else {
          _tmpTrainingType = _cursor.getInt(_cursorIndexOfTrainingType);
        }
        // Each row gets its own entity, with lists freshly deserialized from that row's strings.
        _item = new TrainingFilterEntity(_tmpRoomId,_tmpId,_tmpName,_tmpClubs,_tmpBodyZones,_tmpGoals,_tmpSports,_tmpMachines,_tmpDurations,_tmpPlaces,_tmpSpecialities,_tmpActivities,_tmpSchedule,_tmpLevel,_tmpTrainingType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Closes the cursor first, then returns the query to the pool, even if reading a row throws.
      _statement.release();
    }
  }

  /**
   * Returns an empty list because the three converters used here are created by this class itself,
   * so none has to be supplied when the database is built.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
