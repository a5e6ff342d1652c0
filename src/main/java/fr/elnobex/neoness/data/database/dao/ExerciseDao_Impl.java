/*
 * Saves offline copies of exercises and their linked goals, body zones, coach, level, repetitions,
 * machines and sport through Room, and reads them back. Every insert is a suspending call:
 * CoroutinesRoom.execute runs the REPLACE adapter for that table inside one transaction, mostly
 * through the shared __insert helper. Reads are blocking. Each one asserts that no suspending
 * transaction is active, queries through DBUtil, maps rows with the static __get and __read
 * helpers, and releases the pooled statement in finally. The __bind helpers write null values as
 * SQL NULL, and the order of their indexes must match the column list of each adapter.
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
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.BodyZoneEntity;
import fr.elnobex.neoness.data.database.scheme.CategoryEntity;
import fr.elnobex.neoness.data.database.scheme.CoachEntity;
import fr.elnobex.neoness.data.database.scheme.LevelEntity;
import fr.elnobex.neoness.data.database.scheme.MachineEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseBodyZoneEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseCoachEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseGoalEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseLevelEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseMachineEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseRepetitionEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseSportEntity;
import fr.elnobex.neoness.data.database.scheme.ProfilingGoalEntity;
import fr.elnobex.neoness.data.database.scheme.SportEntity;
import fr.elnobex.neoness.data.database.scheme.TrainingRepetitionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to offline_exercise and its link tables. Each link row holds its exercise_id and the
 * linked item's columns; the link tables are keyed by exercise_id plus the item's id (one row per
 * exercise for coach, level and sport), so REPLACE makes a re-sync overwrite rows instead of
 * adding them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ExerciseDao_Impl extends ExerciseDao {
  // The one database that every adapter, shared statement and transaction below is bound to.
  private final RoomDatabase __db;

  // Each adapter is created once in the constructor and reused for every call on its table; its
  // bind order must match the column list of its own query.
  private final EntityInsertionAdapter<OfflineExerciseEntity> __insertionAdapterOfOfflineExerciseEntity;

  private final EntityInsertionAdapter<OfflineExerciseGoalEntity> __insertionAdapterOfOfflineExerciseGoalEntity;

  private final EntityInsertionAdapter<OfflineExerciseBodyZoneEntity> __insertionAdapterOfOfflineExerciseBodyZoneEntity;

  private final EntityInsertionAdapter<OfflineExerciseCoachEntity> __insertionAdapterOfOfflineExerciseCoachEntity;

  private final EntityInsertionAdapter<OfflineExerciseLevelEntity> __insertionAdapterOfOfflineExerciseLevelEntity;

  private final EntityInsertionAdapter<OfflineExerciseRepetitionEntity> __insertionAdapterOfOfflineExerciseRepetitionEntity;

  private final EntityInsertionAdapter<OfflineExerciseMachineEntity> __insertionAdapterOfOfflineExerciseMachineEntity;

  private final EntityInsertionAdapter<OfflineExerciseSportEntity> __insertionAdapterOfOfflineExerciseSportEntity;

  // Reused UPDATE statement; updateFavorite acquires it and always releases it in finally.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFavorite;

  public ExerciseDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineExerciseEntity = new EntityInsertionAdapter<OfflineExerciseEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_exercise` (`exercise_id`,`exercise_is_brake`,`exercise_machine`,`exercise_name`,`exercise_difficulty`,`exercise_picture`,`exercise_video`,`exercise_club_count`,`exercise_uses_machine`,`exercise_is_favorite`,`exercise_picture_id`,`exercise_picture_size`,`exercise_video_id`,`exercise_video_size`,`exercise_is_public`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineExerciseEntity value) {
        // Fifteen placeholders, filled 1 to 15 in the order of the column list. Primitive int
        // getters go straight to bindLong, and nullable String and Integer getters go through
        // __bindString and __bindInteger so that a null becomes NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.isBrake());
        __bindString(stmt, 3, value.getMachine());
        __bindString(stmt, 4, value.getName());
        __bindInteger(stmt, 5, value.getDifficulty());
        __bindString(stmt, 6, value.getPicture());
        __bindString(stmt, 7, value.getVideo());
        __bindString(stmt, 8, value.getClubCount());
        stmt.bindLong(9, value.getUsesMachine());
        stmt.bindLong(10, value.isFavorite());
        __bindInteger(stmt, 11, value.getPictureId());
        __bindInteger(stmt, 12, value.getPictureSize());
        __bindInteger(stmt, 13, value.getVideoId());
        __bindInteger(stmt, 14, value.getVideoSize());
        stmt.bindLong(15, value.isPublic());
      }
    };
    this.__insertionAdapterOfOfflineExerciseGoalEntity = new EntityInsertionAdapter<OfflineExerciseGoalEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_exercise_goal` (`exercise_id`,`id`,`name`,`img_inactive`,`img_active`,`img_inactive_id`,`img_inactive_size`,`img_active_id`,`img_active_size`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineExerciseGoalEntity value) {
        // __bindGoal fills indexes 2 to 9 from the goal, and exercise_id takes index 1, which
        // together cover all nine columns; a different start index would shift every goal column.
        stmt.bindLong(1, value.getExerciseId());
        __bindGoal(stmt, 2, value.getExerciseGoal());
      }
    };
    this.__insertionAdapterOfOfflineExerciseBodyZoneEntity = new EntityInsertionAdapter<OfflineExerciseBodyZoneEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_exercise_body_zone` (`exercise_id`,`body_zone_id`,`body_zone_name`,`body_zone_image_inactive`,`body_zone_image_active`,`body_zone_image_inactive_id`,`body_zone_image_inactive_size`,`body_zone_image_active_media_id`,`body_zone_image_active_media_size`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineExerciseBodyZoneEntity value) {
        stmt.bindLong(1, value.getExerciseId());
        // Same layout as the goal adapter: exercise_id at 1, then the body zone's eight values at
        // 2 to 9.
        __bindBodyZone(stmt, 2, value.getExerciseBodyZone());
      }
    };
    this.__insertionAdapterOfOfflineExerciseCoachEntity = new EntityInsertionAdapter<OfflineExerciseCoachEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_exercise_coach` (`exercise_id`,`coach_id`,`coach_name`,`coach_title`,`coach_picture`,`coach_job_title`,`coach_tip`,`coach_picture_id`,`coach_picture_size`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineExerciseCoachEntity value) {
        stmt.bindLong(1, value.getExerciseId());
        // The coach is dereferenced at once for its id, so every entity passed in must carry a
        // non-null coach.
        final CoachEntity _tmpCoach = value.getCoach();
        stmt.bindLong(2, _tmpCoach.getId());
        __bindString(stmt, 3, _tmpCoach.getName());
        __bindString(stmt, 4, _tmpCoach.getTitle());
        __bindString(stmt, 5, _tmpCoach.getPicture());
        __bindString(stmt, 6, _tmpCoach.getJobTitle());
        __bindString(stmt, 7, _tmpCoach.getTip());
        __bindInteger(stmt, 8, _tmpCoach.getPictureId());
        __bindInteger(stmt, 9, _tmpCoach.getPictureSize());
      }
    };
    this.__insertionAdapterOfOfflineExerciseLevelEntity = new EntityInsertionAdapter<OfflineExerciseLevelEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_exercise_level` (`exercise_id`,`level_id`,`level_name`,`level_description`,`level_level`,`level_icon`,`level_profiling_name`,`level_icon_id`,`level_icon_size`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineExerciseLevelEntity value) {
        stmt.bindLong(1, value.getExerciseId());
        // The level must be non-null here as well; level_level is bound as a plain number, while
        // the icon id and icon size may be NULL.
        final LevelEntity _tmpLevel = value.getLevel();
        stmt.bindLong(2, _tmpLevel.getId());
        __bindString(stmt, 3, _tmpLevel.getName());
        __bindString(stmt, 4, _tmpLevel.getDescription());
        stmt.bindLong(5, _tmpLevel.getLevel());
        __bindString(stmt, 6, _tmpLevel.getIcon());
        __bindString(stmt, 7, _tmpLevel.getProfilingName());
        __bindInteger(stmt, 8, _tmpLevel.getIconId());
        __bindInteger(stmt, 9, _tmpLevel.getIconSize());
      }
    };
    this.__insertionAdapterOfOfflineExerciseRepetitionEntity = new EntityInsertionAdapter<OfflineExerciseRepetitionEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_exercise_repetition` (`exercise_id`,`step_id`,`training_id`,`repetition_unit`,`repetition_count`,`repetition_specificity`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineExerciseRepetitionEntity value) {
        // exercise_id, step_id and training_id together pick out one repetition row, and
        // getExerciseRepetition looks it up by all three.
        stmt.bindLong(1, value.getExerciseId());
        stmt.bindLong(2, value.getStepId());
        stmt.bindLong(3, value.getTrainingId());
        // The repetition must be non-null; its count is bound as a number, while unit and
        // specificity may be NULL.
        final TrainingRepetitionEntity _tmpRepetition = value.getRepetition();
        __bindString(stmt, 4, _tmpRepetition.getUnit());
        stmt.bindLong(5, _tmpRepetition.getCount());
        __bindString(stmt, 6, _tmpRepetition.getSpecificity());
      }
    };
    this.__insertionAdapterOfOfflineExerciseMachineEntity = new EntityInsertionAdapter<OfflineExerciseMachineEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_exercise_machine` (`exercise_id`,`machine_id`,`machine_code`,`machine_name`,`machine_photo`,`machine_clubs_count`,`machine_photo_id`,`machine_photo_size`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineExerciseMachineEntity value) {
        stmt.bindLong(1, value.getExerciseId());
        // The machine must be non-null for its id to be bound at index 2.
        final MachineEntity _tmpMachine = value.getMachine();
        stmt.bindLong(2, _tmpMachine.getId());
        __bindString(stmt, 3, _tmpMachine.getCode());
        __bindString(stmt, 4, _tmpMachine.getName());
        __bindString(stmt, 5, _tmpMachine.getPhoto());
        __bindString(stmt, 6, _tmpMachine.getClubsCount());
        __bindInteger(stmt, 7, _tmpMachine.getPhotoId());
        __bindInteger(stmt, 8, _tmpMachine.getPhotoSize());
      }
    };
    this.__insertionAdapterOfOfflineExerciseSportEntity = new EntityInsertionAdapter<OfflineExerciseSportEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_exercise_sport` (`exercise_id`,`id`,`name`,`img_inactive`,`img_active`,`img_inactive_id`,`img_inactive_size`,`img_active_id`,`img_active_size`,`category_id`,`category_name`,`category_color`,`category_color_int`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineExerciseSportEntity value) {
        stmt.bindLong(1, value.getExerciseId());
        final SportEntity _tmpSport = value.getSport();
        stmt.bindLong(2, _tmpSport.getId());
        __bindString(stmt, 3, _tmpSport.getName());
        __bindString(stmt, 4, _tmpSport.getImageInactive());
        __bindString(stmt, 5, _tmpSport.getImageActive());
        __bindInteger(stmt, 6, _tmpSport.getImageInactiveId());
        __bindInteger(stmt, 7, _tmpSport.getImageInactiveSize());
        __bindInteger(stmt, 8, _tmpSport.getImageActiveMediaId());
        __bindInteger(stmt, 9, _tmpSport.getImageActiveMediaSize());
        // The category is optional. When it is absent, all four category columns are written as
        // NULL, and getExerciseSport relies on that when it checks category_id alone to rebuild a
        // null category.
        final CategoryEntity _tmpCategory = _tmpSport.getCategory();
        if (_tmpCategory != null) {
          stmt.bindLong(10, _tmpCategory.getId());
          __bindString(stmt, 11, _tmpCategory.getName());
          __bindString(stmt, 12, _tmpCategory.getColor());
          stmt.bindLong(13, _tmpCategory.getColorInt());
        } else {
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
        }
      }
    };
    this.__preparedStmtOfUpdateFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // An exercise id with no matching row updates nothing and raises no error.
        final String _query = "UPDATE offline_exercise SET exercise_is_favorite=? WHERE exercise_id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertExercise(final OfflineExerciseEntity[] exercises,
      final Continuation<? super Unit> continuation) {
    // The Object return is the value Kotlin expects from a suspend function; callers of the
    // suspend method get Unit.
    return __insert(__insertionAdapterOfOfflineExerciseEntity, exercises, continuation);
  }

  @Override
  public Object insertExerciseGoal(final OfflineExerciseGoalEntity[] exerciseGoals,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineExerciseGoalEntity, exerciseGoals, continuation);
  }

  @Override
  public Object insertExerciseBodyZone(final OfflineExerciseBodyZoneEntity[] exerciseBodyZones,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineExerciseBodyZoneEntity, exerciseBodyZones, continuation);
  }

  @Override
  public Object insertExerciseCoach(final OfflineExerciseCoachEntity[] coaches,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineExerciseCoachEntity, coaches, continuation);
  }

  @Override
  public Object insertExerciseLevel(final OfflineExerciseLevelEntity[] levels,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineExerciseLevelEntity, levels, continuation);
  }

  @Override
  public Object insertExerciseRepetition(final OfflineExerciseRepetitionEntity[] exercises,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineExerciseRepetitionEntity, exercises, continuation);
  }

  @Override
  public Object insertExerciseMachine(final OfflineExerciseMachineEntity[] exercises,
      final Continuation<? super List<Long>> continuation) {
    // Does not use __insert because it must return the row ids that were written, one per entity
    // in array order.
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // With REPLACE, each returned id is the rowid of the row just written, which may replace
          // an earlier row with the same key.
          List<Long> _result = __insertionAdapterOfOfflineExerciseMachineEntity.insertAndReturnIdsList(exercises);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertExerciseSport(final OfflineExerciseSportEntity[] sports,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineExerciseSportEntity, sports, continuation);
  }

  @Override
  public Object updateFavorite(final int isFavorite, final int exerciseId,
      final Continuation<? super Unit> continuation) {
    // true makes Room run the callable in its transaction context, so the explicit begin and end
    // below nest inside it.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFavorite.acquire();
        // isFavorite is stored exactly as given; this code does not limit it to 0 or 1.
        _stmt.bindLong(1, isFavorite);
        _stmt.bindLong(2, exerciseId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateFavorite.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public List<OfflineExerciseMachineEntity> getExerciseMachines() {
    // Returns every machine link row of every exercise. Unlike the per-exercise reads, it opens no
    // transaction.
    final String _sql = "SELECT * FROM offline_exercise_machine";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineExerciseMachineEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineExerciseEntity> getExerciseByMachineId(final int exerciseId) {
    // The argument is matched against offline_machine.machine_id. The inner joins drop any
    // exercise that has no machine link row, or whose machine is missing from offline_machine, and
    // only rows with exercise_is_public = 1 are kept.
    final String _sql = "SELECT offline_exercise.* FROM offline_exercise INNER JOIN offline_exercise_machine ON offline_exercise.exercise_id=offline_exercise_machine.exercise_id INNER JOIN offline_machine ON offline_exercise_machine.machine_id=offline_machine.machine_id WHERE offline_machine.machine_id=? AND offline_exercise.exercise_is_public=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, exerciseId);
    __db.assertNotSuspendingTransaction();
    // Reading inside a transaction keeps the whole cursor walk on one view of the database.
    // Nothing is written, so if mapping throws, endTransaction just ends the read.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<OfflineExerciseEntity> _result = __readOfflineExerciseEntities(_cursor);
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

  @Override
  public List<OfflineExerciseEntity> getExercisesWithFilter(final SupportSQLiteQuery query) {
    // The caller builds the whole query. It must return every offline_exercise column, because the
    // reader looks each one up by name and throws on a missing one. The query is not released
    // here, so the caller keeps ownership of it.
    final SupportSQLiteQuery _internalQuery = query;
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
    try {
      return __readOfflineExerciseEntities(_cursor);
    } finally {
      _cursor.close();
    }
  }

  @Override
  public OfflineExerciseEntity getExercise(final int exerciseId) {
    final String _sql = "SELECT * FROM offline_exercise WHERE exercise_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, exerciseId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<OfflineExerciseEntity> _result = __readOfflineExerciseEntities(_cursor);
        __db.setTransactionSuccessful();
        // All matching rows are mapped first; the first one is returned, or null when the exercise
        // id has no row.
        return _result.isEmpty() ? null : _result.get(0);
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OfflineExerciseGoalEntity> getExerciseGoals(final int exerciseId) {
    final String _sql = "SELECT * FROM offline_exercise_goal WHERE exercise_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, exerciseId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // The list is sized from the row count, so it is not resized while the loop fills it.
        final List<OfflineExerciseGoalEntity> _result = new ArrayList<OfflineExerciseGoalEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          // Each row gives its exercise_id plus a goal that __readGoal builds from the goal's own
          // columns.
          _result.add(new OfflineExerciseGoalEntity(__getInt(_cursor, "exercise_id"), __readGoal(_cursor)));
        }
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

  @Override
  public List<OfflineExerciseBodyZoneEntity> getExerciseBodyZones(final int exerciseId) {
    final String _sql = "SELECT * FROM offline_exercise_body_zone WHERE exercise_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, exerciseId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<OfflineExerciseBodyZoneEntity> _result = new ArrayList<OfflineExerciseBodyZoneEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          // Same shape as the goals: exercise_id plus a body zone built by __readBodyZone from the
          // prefixed body_zone columns.
          _result.add(new OfflineExerciseBodyZoneEntity(__getInt(_cursor, "exercise_id"), __readBodyZone(_cursor)));
        }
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

  @Override
  public OfflineExerciseCoachEntity getExerciseCoach(final int exerciseId) {
    final String _sql = "SELECT * FROM offline_exercise_coach WHERE exercise_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, exerciseId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        OfflineExerciseCoachEntity _result = null;
        // Only the first matching row becomes the result; any later rows are ignored, and no row
        // gives null.
        if (_cursor.moveToFirst()) {
          _result = new OfflineExerciseCoachEntity(__getInt(_cursor, "exercise_id"), new CoachEntity(
              __getInt(_cursor, "coach_id"),
              __getString(_cursor, "coach_name"),
              __getString(_cursor, "coach_title"),
              __getString(_cursor, "coach_picture"),
              __getString(_cursor, "coach_job_title"),
              __getString(_cursor, "coach_tip"),
              __getInteger(_cursor, "coach_picture_id"),
              __getInteger(_cursor, "coach_picture_size")));
        }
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

  @Override
  public OfflineExerciseLevelEntity getExerciseLevel(final int exerciseId) {
    final String _sql = "SELECT * FROM offline_exercise_level WHERE exercise_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, exerciseId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        OfflineExerciseLevelEntity _result = null;
        if (_cursor.moveToFirst()) {
          // level_level is read with __getInt, so it is a plain int, while icon id and icon size
          // stay null when NULL.
          _result = new OfflineExerciseLevelEntity(__getInt(_cursor, "exercise_id"), new LevelEntity(
              __getInt(_cursor, "level_id"),
              __getString(_cursor, "level_name"),
              __getString(_cursor, "level_description"),
              __getInt(_cursor, "level_level"),
              __getString(_cursor, "level_icon"),
              __getString(_cursor, "level_profiling_name"),
              __getInteger(_cursor, "level_icon_id"),
              __getInteger(_cursor, "level_icon_size")));
        }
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

  @Override
  public OfflineExerciseRepetitionEntity getExerciseRepetition(final int exerciseId, final int stepId,
      final int trainingId) {
    // All three keys must match. For example, exercise 12 in step 3 of training 7 binds 12, 3 and
    // 7, and only a row holding exactly those values is returned.
    final String _sql = "SELECT * FROM offline_exercise_repetition WHERE exercise_id=? AND step_id=? AND training_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, exerciseId);
    _statement.bindLong(2, stepId);
    _statement.bindLong(3, trainingId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        OfflineExerciseRepetitionEntity _result = null;
        if (_cursor.moveToFirst()) {
          // Argument order follows the constructor: exercise_id, step_id, training_id, then the
          // repetition built from unit, count and specificity.
          _result = new OfflineExerciseRepetitionEntity(
              __getInt(_cursor, "exercise_id"),
              __getInt(_cursor, "step_id"),
              __getInt(_cursor, "training_id"),
              new TrainingRepetitionEntity(
                  __getString(_cursor, "repetition_unit"),
                  __getInt(_cursor, "repetition_count"),
                  __getString(_cursor, "repetition_specificity")));
        }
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

  @Override
  public List<OfflineExerciseMachineEntity> getExerciseMachine(final int exerciseId) {
    final String _sql = "SELECT * FROM offline_exercise_machine WHERE exercise_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, exerciseId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<OfflineExerciseMachineEntity> _result = __readOfflineExerciseMachineEntities(_cursor);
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

  @Override
  public OfflineExerciseSportEntity getExerciseSport(final int exerciseId) {
    final String _sql = "SELECT * FROM offline_exercise_sport WHERE exercise_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, exerciseId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        OfflineExerciseSportEntity _result = null;
        if (_cursor.moveToFirst()) {
          // The category is null exactly when category_id is NULL, which mirrors the bind that
          // writes NULL to all four category columns together.
          final CategoryEntity _tmpCategory = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "category_id")) ? null
              : new CategoryEntity(__getInt(_cursor, "category_id"), __getString(_cursor, "category_name"),
                  __getString(_cursor, "category_color"), __getInt(_cursor, "category_color_int"));
          _result = new OfflineExerciseSportEntity(__getInt(_cursor, "exercise_id"), new SportEntity(
              __getInt(_cursor, "id"),
              __getString(_cursor, "name"),
              __getString(_cursor, "img_inactive"),
              __getString(_cursor, "img_active"),
              __getInteger(_cursor, "img_inactive_id"),
              __getInteger(_cursor, "img_inactive_size"),
              __getInteger(_cursor, "img_active_id"),
              __getInteger(_cursor, "img_active_size"),
              _tmpCategory));
        }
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

  @Override
  public List<OfflineExerciseEntity> getExerciseTrainingStep(final int trainingId, final int stepId) {
    // Exercises come through their offline_exercise_training_step rows for one training and step.
    // Unlike getExerciseByMachineId, there is no exercise_is_public filter.
    final String _sql = "SELECT offline_exercise.* FROM offline_exercise INNER JOIN offline_exercise_training_step ON offline_exercise.exercise_id=offline_exercise_training_step.exercise_id WHERE offline_exercise_training_step.training_id=? AND offline_exercise_training_step.step_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, trainingId);
    _statement.bindLong(2, stepId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<OfflineExerciseEntity> _result = __readOfflineExerciseEntities(_cursor);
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
   * Inserts the whole array in one transaction, as every @Insert of this DAO does.
   */
  private <T> Object __insert(final EntityInsertionAdapter<T> adapter, final T[] entities,
      final Continuation<? super Unit> continuation) {
    // If any entity fails, endTransaction runs without setTransactionSuccessful and rolls back the
    // rows already written from the same array, so the array is stored either whole or not at all.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          adapter.insert(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  private static List<OfflineExerciseEntity> __readOfflineExerciseEntities(final Cursor _cursor) {
    // The loop starts with moveToNext, so the cursor must still be before its first row; an empty
    // result gives an empty list.
    final List<OfflineExerciseEntity> _result = new ArrayList<OfflineExerciseEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // The fifteen columns are read in the order of the OfflineExerciseEntity constructor. Only
      // difficulty and the picture and video ids and sizes come back as null Integers.
      _result.add(new OfflineExerciseEntity(
          __getInt(_cursor, "exercise_id"),
          __getInt(_cursor, "exercise_is_brake"),
          __getString(_cursor, "exercise_machine"),
          __getString(_cursor, "exercise_name"),
          __getInteger(_cursor, "exercise_difficulty"),
          __getString(_cursor, "exercise_picture"),
          __getString(_cursor, "exercise_video"),
          __getString(_cursor, "exercise_club_count"),
          __getInt(_cursor, "exercise_uses_machine"),
          __getInt(_cursor, "exercise_is_favorite"),
          __getInteger(_cursor, "exercise_picture_id"),
          __getInteger(_cursor, "exercise_picture_size"),
          __getInteger(_cursor, "exercise_video_id"),
          __getInteger(_cursor, "exercise_video_size"),
          __getInt(_cursor, "exercise_is_public")));
    }
    return _result;
  }

  private static List<OfflineExerciseMachineEntity> __readOfflineExerciseMachineEntities(final Cursor _cursor) {
    final List<OfflineExerciseMachineEntity> _result = new ArrayList<OfflineExerciseMachineEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // This constructor takes the MachineEntity first and exercise_id second, the reverse of the
      // other link entities built in this class.
      _result.add(new OfflineExerciseMachineEntity(new MachineEntity(
          __getInt(_cursor, "machine_id"),
          __getString(_cursor, "machine_code"),
          __getString(_cursor, "machine_name"),
          __getString(_cursor, "machine_photo"),
          __getString(_cursor, "machine_clubs_count"),
          __getInteger(_cursor, "machine_photo_id"),
          __getInteger(_cursor, "machine_photo_size")), __getInt(_cursor, "exercise_id")));
    }
    return _result;
  }

  private static ProfilingGoalEntity __readGoal(final Cursor _cursor) {
    // The goal columns have no prefix (id, name, img_...), unlike the body zone columns, so this
    // reader only fits rows from offline_exercise_goal.
    return new ProfilingGoalEntity(
        __getInt(_cursor, "id"),
        __getString(_cursor, "name"),
        __getString(_cursor, "img_inactive"),
        __getString(_cursor, "img_active"),
        __getInteger(_cursor, "img_inactive_id"),
        __getInteger(_cursor, "img_inactive_size"),
        __getInteger(_cursor, "img_active_id"),
        __getInteger(_cursor, "img_active_size"));
  }

  private static BodyZoneEntity __readBodyZone(final Cursor _cursor) {
    return new BodyZoneEntity(
        __getInt(_cursor, "body_zone_id"),
        __getString(_cursor, "body_zone_name"),
        __getString(_cursor, "body_zone_image_inactive"),
        __getString(_cursor, "body_zone_image_active"),
        __getInteger(_cursor, "body_zone_image_inactive_id"),
        __getInteger(_cursor, "body_zone_image_inactive_size"),
        __getInteger(_cursor, "body_zone_image_active_media_id"),
        __getInteger(_cursor, "body_zone_image_active_media_size"));
  }

  // from is the index of the goal id. The other seven fields follow at from + 1 to from + 7, so
  // eight placeholders are used; with from = 2 they run up to 9.
  private static void __bindGoal(final SupportSQLiteStatement stmt, final int from, final ProfilingGoalEntity value) {
    stmt.bindLong(from, value.getId());
    __bindString(stmt, from + 1, value.getName());
    __bindString(stmt, from + 2, value.getImageInactive());
    __bindString(stmt, from + 3, value.getImageActive());
    __bindInteger(stmt, from + 4, value.getImageInactiveId());
    __bindInteger(stmt, from + 5, value.getImageInactiveSize());
    __bindInteger(stmt, from + 6, value.getImageActiveMediaId());
    __bindInteger(stmt, from + 7, value.getImageActiveMediaSize());
  }

  // Same eight-slot layout as __bindGoal, starting at from with the body zone id.
  private static void __bindBodyZone(final SupportSQLiteStatement stmt, final int from, final BodyZoneEntity value) {
    stmt.bindLong(from, value.getId());
    __bindString(stmt, from + 1, value.getName());
    __bindString(stmt, from + 2, value.getImageInactive());
    __bindString(stmt, from + 3, value.getImageActive());
    __bindInteger(stmt, from + 4, value.getImageInactiveId());
    __bindInteger(stmt, from + 5, value.getImageInactiveSize());
    __bindInteger(stmt, from + 6, value.getImageActiveMediaId());
    __bindInteger(stmt, from + 7, value.getImageActiveMediaSize());
  }

  // Has no NULL check, so it is used only for columns mapped to a primitive int; columns that may
  // be NULL go through __getInteger.
  private static int __getInt(final Cursor _cursor, final String _column) {
    return _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, _column));
  }

  // Returns null for SQL NULL, otherwise the boxed int value of the column.
  private static Integer __getInteger(final Cursor _cursor, final String _column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, _column);
    return _cursor.isNull(_index) ? null : _cursor.getInt(_index);
  }

  // Like __getInteger, keeps SQL NULL as a Java null rather than reading the column as text.
  private static String __getString(final Cursor _cursor, final String _column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, _column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  // Turns a null String into an SQL NULL so that every nullable text column can be bound through
  // one call.
  private static void __bindString(final SupportSQLiteStatement stmt, final int index, final String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Same for nullable numbers: null gives SQL NULL, otherwise the value is bound as a long.
  private static void __bindInteger(final SupportSQLiteStatement stmt, final int index, final Integer value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  // Empty because no column read or written here needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
