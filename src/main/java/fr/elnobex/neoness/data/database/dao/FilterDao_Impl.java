/*
 * Saves and reads filter records, one row per filter type, in the filter table. Each list field is
 * turned into a string column on write and rebuilt on read through three converter instances.
 * Writes go through an INSERT OR REPLACE adapter that binds twelve columns in a fixed order, and a
 * shared DELETE statement empties the table. getFilter returns LiveData that re-runs its query
 * whenever the filter table changes, while getFilterEntity runs the same query once on the calling
 * thread. Both read paths map only the first matching row and give null when none matches, and
 * every write and read runs inside a database transaction.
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

import fr.elnobex.neoness.data.database.scheme.FilterEntity;
import fr.elnobex.neoness.data.database.scheme.StringToMinimalMachineConverter;
import fr.elnobex.neoness.data.database.scheme.StringToProfilingClubConverter;
import fr.elnobex.neoness.data.database.scheme.StringToProfilingItemListConverter;
import fr.elnobex.neoness.data.model.MinimalMachine;
import fr.elnobex.neoness.data.model.ProfilingClub;
import fr.elnobex.neoness.data.model.ProfilingItem;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class FilterDao_Impl implements FilterDao {
  /**
   * The same converter instance serializes on insert and deserializes on read. The string format
   * written by serializer must therefore stay readable by deserializer, or stored filters will not
   * rebuild.
   */
  private final StringToProfilingClubConverter __stringToProfilingClubConverter = new StringToProfilingClubConverter();

  /**
   * Shared by seven columns: bodyZones, goals, sports, durations, places, specialities and
   * activities, in both the bind and the read paths.
   */
  private final StringToProfilingItemListConverter __stringToProfilingItemListConverter = new StringToProfilingItemListConverter();

  /**
   * Used only for the machines column.
   */
  private final StringToMinimalMachineConverter __stringToMinimalMachineConverter = new StringToMinimalMachineConverter();

  /**
   * Supplies the transactions for every method here and, in getFilter, the invalidation tracker
   * that drives LiveData updates.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and used only by insertFilter.
   */
  private final EntityInsertionAdapter<FilterEntity> __insertionAdapterOfFilterEntity;

  /**
   * Built once and handed out per call by acquire; removeAllFilters must hand it back with release
   * when done.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllFilters;

  public FilterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFilterEntity = new EntityInsertionAdapter<FilterEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a write that collides with an existing row on the table's key or
        // unique constraint replace that row instead of failing. The placeholder order here must
        // match the indices 1 to 12 used in bind.
        return "INSERT OR REPLACE INTO `filter` (`type`,`clubs`,`bodyZones`,`goals`,`sports`,`machines`,`durations`,`places`,`specialities`,`activities`,`schedule`,`level`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FilterEntity value) {
        // Each nullable field binds SQL NULL when null. For a list field, NULL is bound whenever
        // its converter returns null.
        if (value.getType() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getType());
        }
        final String _tmp;
        // Clubs use their own converter. All the other list columns except machines share the
        // profiling item converter.
        _tmp = __stringToProfilingClubConverter.serializer(value.getClubs());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __stringToProfilingItemListConverter.serializer(value.getBodyZones());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __stringToProfilingItemListConverter.serializer(value.getGoals());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __stringToProfilingItemListConverter.serializer(value.getSports());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __stringToMinimalMachineConverter.serializer(value.getMachines());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __stringToProfilingItemListConverter.serializer(value.getDurations());
        if (_tmp_5 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_5);
        }
        final String _tmp_6;
        _tmp_6 = __stringToProfilingItemListConverter.serializer(value.getPlaces());
        if (_tmp_6 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_6);
        }
        final String _tmp_7;
        _tmp_7 = __stringToProfilingItemListConverter.serializer(value.getSpecialities());
        if (_tmp_7 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_7);
        }
        final String _tmp_8;
        _tmp_8 = __stringToProfilingItemListConverter.serializer(value.getActivities());
        if (_tmp_8 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_8);
        }
        // The null check must come first because bindLong unboxes the Long, and unboxing null
        // would throw a NullPointerException.
        if (value.getSchedule() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.getSchedule());
        }
        // level is an Integer that is widened to long for binding. It is read back with getInt, so
        // values must fit in an int.
        if (value.getLevel() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getLevel());
        }
      }
    };
    this.__preparedStmtOfRemoveAllFilters = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this removes the rows of every filter type, not just one.
        final String _query = "DELETE FROM filter";
        return _query;
      }
    };
  }

  @Override
  public void insertFilter(final FilterEntity filter) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFilterEntity.insert(filter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeAllFilters() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction opens and released in the finally block after
    // it ends, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllFilters.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllFilters.release(_stmt);
    }
  }

  @Override
  public LiveData<FilterEntity> getFilter(final String filterType) {
    final String _sql = "SELECT * FROM filter where type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null filterType binds NULL. In SQL, type=NULL is never true, so no row matches and
    // observers receive null.
    if (filterType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filterType);
    }
    // Listing only "filter" as the watched table means writes to other tables never trigger a
    // re-query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"filter"}, true, new Callable<FilterEntity>() {
      @Override
      public FilterEntity call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Columns are looked up by name, so the column order of SELECT * does not matter. A
            // renamed or missing column makes this throw instead of reading the wrong field.
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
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
            final FilterEntity _result;
            // Only the first row is read. If no row matches, the result is null, and that null is
            // what the LiveData emits.
            if(_cursor.moveToFirst()) {
              final String _tmpType;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(_cursorIndexOfType);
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
              // The constructor arguments follow the entity's field order: type, the nine lists,
              // then schedule and level.
              _result = new FilterEntity(_tmpType,_tmpClubs,_tmpBodyZones,_tmpGoals,_tmpSports,_tmpMachines,_tmpDurations,_tmpPlaces,_tmpSpecialities,_tmpActivities,_tmpSchedule,_tmpLevel);
            } else {
              _result = null;
            }
            // The query only reads, but it is still marked successful so that endTransaction
            // finishes normally rather than rolling back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public FilterEntity getFilterEntity(final String filterType) {
    final String _sql = "SELECT * FROM filter where type=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (filterType == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filterType);
    }
    // The parameter is bound before the assertion, but nothing touches the database until the
    // transaction begins.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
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
        final FilterEntity _result;
        // The mapping matches getFilter's callable. Any change to the columns or the converters
        // has to be made in both places.
        if(_cursor.moveToFirst()) {
          final String _tmpType;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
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
          _result = new FilterEntity(_tmpType,_tmpClubs,_tmpBodyZones,_tmpGoals,_tmpSports,_tmpMachines,_tmpDurations,_tmpPlaces,_tmpSpecialities,_tmpActivities,_tmpSchedule,_tmpLevel);
        } else {
          _result = null;
        }
        // Success is marked before the return, so the finally blocks close the cursor, release the
        // statement and then end the transaction normally.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns an empty list: this class creates its three converters itself, so it needs none from
   * outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
