/*
 * Keeps an offline copy of trainings and their related data through Room and reads it back for
 * display and filtering. The constructor builds one insertion adapter per table, each flattening
 * an entity and any embedded object (body zone, sport with optional category, coach, goal,
 * machine, training place) into prefixed columns of an INSERT OR REPLACE statement. The suspending
 * insert methods all pass their adapter and array to __insert, which writes the whole array in one
 * transaction through CoroutinesRoom. The read methods block, map rows by column name through the
 * __get helpers and always close the cursor and release the statement. Completed trainings in
 * TrainingDoneEntity have their own blocking insert, query and delete methods.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.BodyZoneEntity;
import fr.elnobex.neoness.data.database.scheme.CategoryEntity;
import fr.elnobex.neoness.data.database.scheme.CoachEntity;
import fr.elnobex.neoness.data.database.scheme.MachineEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineStepEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineStepExerciseEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingBodyZoneEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingCoachEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingGoalEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingMachineEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingSportEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingStepEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingTrainingPlaceEntity;
import fr.elnobex.neoness.data.database.scheme.TrainingDoneEntity;
import fr.elnobex.neoness.data.database.scheme.ProfilingGoalEntity;
import fr.elnobex.neoness.data.database.scheme.SportEntity;
import fr.elnobex.neoness.data.database.scheme.TrainingPlaceEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to offline_training, its link tables (body zone, sport, coach, goal, machine,
 * training place), offline_step with offline_training_step, and the step exercises in
 * offline_exercise_training_step.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TrainingDao_Impl extends TrainingDao {
  // Shared by every adapter and query; all reads and writes go through it.
  private final RoomDatabase __db;

  // Each adapter below is created once in the constructor and reused for every insert of its
  // entity. All of them use INSERT OR REPLACE, so a row whose key already exists replaces the
  // stored row instead of raising a conflict.
  private final EntityInsertionAdapter<OfflineTrainingEntity> __insertionAdapterOfOfflineTrainingEntity;

  private final EntityInsertionAdapter<OfflineTrainingBodyZoneEntity> __insertionAdapterOfOfflineTrainingBodyZoneEntity;

  private final EntityInsertionAdapter<OfflineTrainingSportEntity> __insertionAdapterOfOfflineTrainingSportEntity;

  private final EntityInsertionAdapter<OfflineTrainingCoachEntity> __insertionAdapterOfOfflineTrainingCoachEntity;

  private final EntityInsertionAdapter<OfflineTrainingGoalEntity> __insertionAdapterOfOfflineTrainingGoalEntity;

  private final EntityInsertionAdapter<OfflineTrainingMachineEntity> __insertionAdapterOfOfflineTrainingMachineEntity;

  private final EntityInsertionAdapter<OfflineTrainingTrainingPlaceEntity> __insertionAdapterOfOfflineTrainingTrainingPlaceEntity;

  private final EntityInsertionAdapter<OfflineStepEntity> __insertionAdapterOfOfflineStepEntity;

  private final EntityInsertionAdapter<OfflineTrainingStepEntity> __insertionAdapterOfOfflineTrainingStepEntity;

  private final EntityInsertionAdapter<OfflineStepExerciseEntity> __insertionAdapterOfOfflineStepExerciseEntity;

  // Used only by the blocking insertDoneTraining; the other adapters are run through the
  // suspending __insert.
  private final EntityInsertionAdapter<TrainingDoneEntity> __insertionAdapterOfTrainingDoneEntity;

  public TrainingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Maps a completed training to TrainingDoneEntity; parameter indexes follow the column order
    // in createQuery.
    this.__insertionAdapterOfTrainingDoneEntity = new EntityInsertionAdapter<TrainingDoneEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `TrainingDoneEntity` (`id`,`date`,`goodTraining`,`comment`,`duration`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrainingDoneEntity value) {
        stmt.bindLong(1, value.getId());
        // date goes straight to bindString, so it must be non-null; of the text fields only
        // comment goes through the null-aware __bindString.
        stmt.bindString(2, value.getDate());
        stmt.bindLong(3, value.getGoodTraining());
        __bindString(stmt, 4, value.getComment());
        stmt.bindLong(5, value.getDuration());
      }
    };
    this.__insertionAdapterOfOfflineTrainingEntity = new EntityInsertionAdapter<OfflineTrainingEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_training` (`training_id`,`training_name`,`training_difficulty`,`training_duration`,`training_picture`,`training_speciality`,`training_is_using_machine`,`training_is_favorite`,`training_picture_id`,`training_picture_size`,`training_level`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineTrainingEntity value) {
        // Nullable fields go through __bindString or __bindInteger so that a null is stored as SQL
        // NULL; the plain bindLong columns carry values that have no null case.
        stmt.bindLong(1, value.getId());
        __bindString(stmt, 2, value.getName());
        __bindInteger(stmt, 3, value.getDifficulty());
        stmt.bindLong(4, value.getDuration());
        __bindString(stmt, 5, value.getPicture());
        __bindString(stmt, 6, value.getSpeciality());
        // The machine and favorite flags are stored as numbers and read back with __getInt in
        // __readOfflineTrainingEntities, so both sides must keep the same encoding.
        stmt.bindLong(7, value.isUsingMachine());
        stmt.bindLong(8, value.isFavorite());
        __bindInteger(stmt, 9, value.getTrainingPictureId());
        __bindInteger(stmt, 10, value.getTrainingPictureSize());
        stmt.bindLong(11, value.getLevel());
      }
    };
    // One row per training and body zone pair; the body zone's fields are stored as prefixed
    // columns of that row.
    this.__insertionAdapterOfOfflineTrainingBodyZoneEntity = new EntityInsertionAdapter<OfflineTrainingBodyZoneEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_training_body_zone` (`training_id`,`body_zone_id`,`body_zone_name`,`body_zone_image_inactive`,`body_zone_image_active`,`body_zone_image_inactive_id`,`body_zone_image_inactive_size`,`body_zone_image_active_media_id`,`body_zone_image_active_media_size`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineTrainingBodyZoneEntity value) {
        stmt.bindLong(1, value.getTrainingId());
        // The embedded body zone is read without a null check, so a link entity with no body zone
        // throws while binding; inside __insert that aborts and rolls back the whole batch. The
        // coach, goal, machine and place adapters follow the same rule.
        final BodyZoneEntity _tmpBodyZone = value.getTrainingBodyZone();
        stmt.bindLong(2, _tmpBodyZone.getId());
        __bindString(stmt, 3, _tmpBodyZone.getName());
        __bindString(stmt, 4, _tmpBodyZone.getImageInactive());
        __bindString(stmt, 5, _tmpBodyZone.getImageActive());
        __bindInteger(stmt, 6, _tmpBodyZone.getImageInactiveId());
        __bindInteger(stmt, 7, _tmpBodyZone.getImageInactiveSize());
        __bindInteger(stmt, 8, _tmpBodyZone.getImageActiveMediaId());
        __bindInteger(stmt, 9, _tmpBodyZone.getImageActiveMediaSize());
      }
    };
    this.__insertionAdapterOfOfflineTrainingSportEntity = new EntityInsertionAdapter<OfflineTrainingSportEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_training_sport` (`training_id`,`id`,`name`,`img_inactive`,`img_active`,`img_inactive_id`,`img_inactive_size`,`img_active_id`,`img_active_size`,`category_id`,`category_name`,`category_color`,`category_color_int`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineTrainingSportEntity value) {
        stmt.bindLong(1, value.getTrainingId());
        final SportEntity _tmpSport = value.getSport();
        stmt.bindLong(2, _tmpSport.getId());
        __bindString(stmt, 3, _tmpSport.getName());
        __bindString(stmt, 4, _tmpSport.getImageInactive());
        __bindString(stmt, 5, _tmpSport.getImageActive());
        __bindInteger(stmt, 6, _tmpSport.getImageInactiveId());
        __bindInteger(stmt, 7, _tmpSport.getImageInactiveSize());
        __bindInteger(stmt, 8, _tmpSport.getImageActiveMediaId());
        __bindInteger(stmt, 9, _tmpSport.getImageActiveMediaSize());
        // Unlike the sport itself, its category may be null; all four category columns are then
        // bound NULL, and __readOfflineTrainingSportEntities rebuilds no category when category_id
        // is NULL.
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
    this.__insertionAdapterOfOfflineTrainingCoachEntity = new EntityInsertionAdapter<OfflineTrainingCoachEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_training_coach` (`training_id`,`coach_id`,`coach_name`,`coach_title`,`coach_picture`,`coach_job_title`,`coach_tip`,`coach_picture_id`,`coach_picture_size`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineTrainingCoachEntity value) {
        stmt.bindLong(1, value.getTrainingId());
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
    this.__insertionAdapterOfOfflineTrainingGoalEntity = new EntityInsertionAdapter<OfflineTrainingGoalEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_training_goal` (`training_id`,`id`,`name`,`img_inactive`,`img_active`,`img_inactive_id`,`img_inactive_size`,`img_active_id`,`img_active_size`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineTrainingGoalEntity value) {
        stmt.bindLong(1, value.getTrainingId());
        // A training goal reuses ProfilingGoalEntity, so its columns mirror the fields of the
        // profiling goal row in user_profiling_goal.
        final ProfilingGoalEntity _tmpGoal = value.getTrainingGoal();
        stmt.bindLong(2, _tmpGoal.getId());
        __bindString(stmt, 3, _tmpGoal.getName());
        __bindString(stmt, 4, _tmpGoal.getImageInactive());
        __bindString(stmt, 5, _tmpGoal.getImageActive());
        __bindInteger(stmt, 6, _tmpGoal.getImageInactiveId());
        __bindInteger(stmt, 7, _tmpGoal.getImageInactiveSize());
        __bindInteger(stmt, 8, _tmpGoal.getImageActiveMediaId());
        __bindInteger(stmt, 9, _tmpGoal.getImageActiveMediaSize());
      }
    };
    this.__insertionAdapterOfOfflineTrainingMachineEntity = new EntityInsertionAdapter<OfflineTrainingMachineEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_training_machine` (`training_id`,`machine_id`,`machine_code`,`machine_name`,`machine_photo`,`machine_clubs_count`,`machine_photo_id`,`machine_photo_size`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineTrainingMachineEntity value) {
        stmt.bindLong(1, value.getTrainingId());
        final MachineEntity _tmpMachine = value.getMachine();
        stmt.bindLong(2, _tmpMachine.getId());
        __bindString(stmt, 3, _tmpMachine.getCode());
        __bindString(stmt, 4, _tmpMachine.getName());
        __bindString(stmt, 5, _tmpMachine.getPhoto());
        // The clubs count is stored as text, matching the __getString read in getTrainingMachines.
        __bindString(stmt, 6, _tmpMachine.getClubsCount());
        __bindInteger(stmt, 7, _tmpMachine.getPhotoId());
        __bindInteger(stmt, 8, _tmpMachine.getPhotoSize());
      }
    };
    this.__insertionAdapterOfOfflineTrainingTrainingPlaceEntity = new EntityInsertionAdapter<OfflineTrainingTrainingPlaceEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_training_training_place` (`training_id`,`training_place_id`,`training_place_name`,`training_place_image_inactive`,`training_place_image_active`,`training_place_image_inactive_id`,`training_place_image_inactive_size`,`training_place_image_active_media_id`,`training_place_image_active_media_size`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineTrainingTrainingPlaceEntity value) {
        stmt.bindLong(1, value.getTrainingId());
        final TrainingPlaceEntity _tmpPlace = value.getTrainingPlace();
        stmt.bindLong(2, _tmpPlace.getId());
        __bindString(stmt, 3, _tmpPlace.getName());
        __bindString(stmt, 4, _tmpPlace.getImageInactive());
        __bindString(stmt, 5, _tmpPlace.getImageActive());
        __bindInteger(stmt, 6, _tmpPlace.getImageInactiveId());
        __bindInteger(stmt, 7, _tmpPlace.getImageInactiveSize());
        __bindInteger(stmt, 8, _tmpPlace.getImageActiveMediaId());
        __bindInteger(stmt, 9, _tmpPlace.getImageActiveMediaSize());
      }
    };
    this.__insertionAdapterOfOfflineStepEntity = new EntityInsertionAdapter<OfflineStepEntity>(__db) {
      @Override
      public String createQuery() {
        // Steps are stored once each, keyed by step_id; which training uses which step lives in
        // offline_training_step.
        return "INSERT OR REPLACE INTO `offline_step` (`step_id`,`step_name`,`step_main_goal`,`step_type`,`step_duration`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineStepEntity value) {
        stmt.bindLong(1, value.getId());
        __bindString(stmt, 2, value.getName());
        __bindString(stmt, 3, value.getMainGoal());
        __bindString(stmt, 4, value.getType());
        stmt.bindLong(5, value.getDuration());
      }
    };
    this.__insertionAdapterOfOfflineTrainingStepEntity = new EntityInsertionAdapter<OfflineTrainingStepEntity>(__db) {
      @Override
      public String createQuery() {
        // Pure link rows; their rowid is what getTrainingSteps orders by, so the order in which
        // these rows are stored is the order in which steps are returned.
        return "INSERT OR REPLACE INTO `offline_training_step` (`training_id`,`step_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineTrainingStepEntity value) {
        stmt.bindLong(1, value.getTrainingId());
        stmt.bindLong(2, value.getStepId());
      }
    };
    this.__insertionAdapterOfOfflineStepExerciseEntity = new EntityInsertionAdapter<OfflineStepExerciseEntity>(__db) {
      @Override
      public String createQuery() {
        // Each exercise link carries the training id as well as the step id, which lets
        // getTrainingsByExercise join straight to offline_training without passing through the
        // step tables.
        return "INSERT OR REPLACE INTO `offline_exercise_training_step` (`exercise_id`,`step_id`,`training_id`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineStepExerciseEntity value) {
        stmt.bindLong(1, value.getExerciseId());
        stmt.bindLong(2, value.getStepId());
        stmt.bindLong(3, value.getTrainingId());
      }
    };
  }

  // Suspending insert in the Kotlin calling convention: the Object returned is whatever
  // CoroutinesRoom.execute hands back for the continuation, and the rows are written when that
  // coroutine runs. The other insert methods below follow the same pattern with their own adapter.
  @Override
  public Object insertTrainings(final OfflineTrainingEntity[] trainings,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineTrainingEntity, trainings, continuation);
  }

  @Override
  public Object insertTrainingBodyZones(final OfflineTrainingBodyZoneEntity[] bodyZones,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineTrainingBodyZoneEntity, bodyZones, continuation);
  }

  @Override
  public Object insertTrainingSport(final OfflineTrainingSportEntity[] sports,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineTrainingSportEntity, sports, continuation);
  }

  @Override
  public Object insertTrainingCoach(final OfflineTrainingCoachEntity[] coaches,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineTrainingCoachEntity, coaches, continuation);
  }

  @Override
  public Object insertTrainingGoals(final OfflineTrainingGoalEntity[] goals,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineTrainingGoalEntity, goals, continuation);
  }

  @Override
  public Object insertTrainingMachines(final OfflineTrainingMachineEntity[] machines,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineTrainingMachineEntity, machines, continuation);
  }

  @Override
  public Object insertTrainingPlaces(final OfflineTrainingTrainingPlaceEntity[] places,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineTrainingTrainingPlaceEntity, places, continuation);
  }

  // Each insert method commits on its own transaction, so steps written here stay stored even if a
  // later insertTrainingSteps or insertStepExercises call fails.
  @Override
  public Object insertSteps(final OfflineStepEntity[] steps,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineStepEntity, steps, continuation);
  }

  @Override
  public Object insertTrainingSteps(final OfflineTrainingStepEntity[] trainingSteps,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineTrainingStepEntity, trainingSteps, continuation);
  }

  @Override
  public Object insertStepExercises(final OfflineStepExerciseEntity[] stepExercises,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineStepExerciseEntity, stepExercises, continuation);
  }

  @Override
  public OfflineTrainingEntity getTraining(final int trainingId) {
    // Reads through the shared list reader and keeps only the first row; null is returned when no
    // training has this id.
    final String _sql = "SELECT * FROM offline_training WHERE training_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, trainingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // __readOfflineTrainingEntities walks the cursor from its start, so the cursor must be
      // fresh.
      final List<OfflineTrainingEntity> _result = __readOfflineTrainingEntities(_cursor);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineTrainingEntity> getTrainingsWithFilter(final SupportSQLiteQuery query) {
    // The query is built by the caller and must select every offline_training column that
    // __readOfflineTrainingEntities reads, or getColumnIndexOrThrow throws. It is not released
    // here because it was not acquired from Room's pool in this method.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      return __readOfflineTrainingEntities(_cursor);
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<OfflineTrainingEntity> getTrainingsByExercise(final int exerciseId) {
    // DISTINCT is needed because a training that uses the exercise in several steps gives one join
    // row per step; for example an exercise in two steps of training 4 yields two join rows but
    // one result. Results are ordered by training name.
    final String _sql = "SELECT DISTINCT offline_training.* FROM offline_training INNER JOIN offline_exercise_training_step ON offline_training.training_id = offline_exercise_training_step.training_id WHERE offline_exercise_training_step.exercise_id = ? ORDER BY training_name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, exerciseId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineTrainingEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineTrainingBodyZoneEntity> getTrainingBodyZones(final int trainingId) {
    // All body zones linked to one training, one entity per link row.
    final String _sql = "SELECT * FROM offline_training_body_zone WHERE training_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, trainingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineTrainingBodyZoneEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OfflineTrainingSportEntity getTrainingSport(final int trainingId) {
    final String _sql = "SELECT * FROM offline_training_sport WHERE training_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, trainingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the first sport row is kept; null when the training has no sport row.
      final List<OfflineTrainingSportEntity> _result = __readOfflineTrainingSportEntities(_cursor);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OfflineTrainingCoachEntity getTrainingCoach(final int trainingId) {
    final String _sql = "SELECT * FROM offline_training_coach WHERE training_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, trainingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      OfflineTrainingCoachEntity _result = null;
      // moveToFirst reads only the first row, so at most one coach is returned; null when there is
      // none.
      if (_cursor.moveToFirst()) {
        _result = new OfflineTrainingCoachEntity(__getInt(_cursor, "training_id"), new CoachEntity(
            __getInt(_cursor, "coach_id"),
            __getString(_cursor, "coach_name"),
            __getString(_cursor, "coach_title"),
            __getString(_cursor, "coach_picture"),
            __getString(_cursor, "coach_job_title"),
            __getString(_cursor, "coach_tip"),
            __getInteger(_cursor, "coach_picture_id"),
            __getInteger(_cursor, "coach_picture_size")));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineTrainingGoalEntity> getTrainingGoals(final int trainingId) {
    final String _sql = "SELECT * FROM offline_training_goal WHERE training_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, trainingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineTrainingGoalEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineTrainingMachineEntity> getTrainingMachines(final int trainingId) {
    final String _sql = "SELECT * FROM offline_training_machine WHERE training_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, trainingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Machines are mapped inline rather than through a shared reader, one entity per link row.
      final List<OfflineTrainingMachineEntity> _result = new ArrayList<OfflineTrainingMachineEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new OfflineTrainingMachineEntity(__getInt(_cursor, "training_id"), new MachineEntity(
            __getInt(_cursor, "machine_id"),
            __getString(_cursor, "machine_code"),
            __getString(_cursor, "machine_name"),
            __getString(_cursor, "machine_photo"),
            __getString(_cursor, "machine_clubs_count"),
            __getInteger(_cursor, "machine_photo_id"),
            __getInteger(_cursor, "machine_photo_size"))));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineStepEntity> getTrainingSteps(final int trainingId) {
    // Ordering by the link table's rowid returns steps in the order of their link rows, not by
    // step id or name.
    final String _sql = "SELECT offline_step.* FROM offline_step INNER JOIN offline_training_step ON offline_step.step_id = offline_training_step.step_id WHERE offline_training_step.training_id = ? ORDER BY offline_training_step.rowid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, trainingId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineStepEntity> _result = new ArrayList<OfflineStepEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new OfflineStepEntity(
            __getInt(_cursor, "step_id"),
            __getString(_cursor, "step_name"),
            __getString(_cursor, "step_main_goal"),
            __getString(_cursor, "step_type"),
            __getInt(_cursor, "step_duration")));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineTrainingGoalEntity> getAllTrainingGoals() {
    // GROUP BY id collapses a goal linked to several trainings into one row, for example goal 2
    // linked to trainings 5 and 9 gives one entry. SQLite takes the other columns, training_id
    // included, from one row of each group, so training_id here does not identify a specific
    // training. Results are ordered by name.
    final String _sql = "SELECT * FROM offline_training_goal GROUP BY id ORDER BY name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineTrainingGoalEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineTrainingSportEntity> getAllTrainingSports() {
    // Same grouping by sport id, so each sport appears once, ordered by name.
    final String _sql = "SELECT * FROM offline_training_sport GROUP BY id ORDER BY name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineTrainingSportEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineTrainingBodyZoneEntity> getAllTrainingBodyZones() {
    // Same grouping by body_zone_id, so each body zone appears once, ordered by body_zone_name.
    final String _sql = "SELECT * FROM offline_training_body_zone GROUP BY body_zone_id ORDER BY body_zone_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineTrainingBodyZoneEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineTrainingTrainingPlaceEntity> getAllTrainingPlaces() {
    // Same grouping by training_place_id; places are mapped inline as with machines.
    final String _sql = "SELECT * FROM offline_training_training_place GROUP BY training_place_id ORDER BY training_place_name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineTrainingTrainingPlaceEntity> _result = new ArrayList<OfflineTrainingTrainingPlaceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new OfflineTrainingTrainingPlaceEntity(__getInt(_cursor, "training_id"), new TrainingPlaceEntity(
            __getInt(_cursor, "training_place_id"),
            __getString(_cursor, "training_place_name"),
            __getString(_cursor, "training_place_image_inactive"),
            __getString(_cursor, "training_place_image_active"),
            __getInteger(_cursor, "training_place_image_inactive_id"),
            __getInteger(_cursor, "training_place_image_inactive_size"),
            __getInteger(_cursor, "training_place_image_active_media_id"),
            __getInteger(_cursor, "training_place_image_active_media_size"))));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts the whole array in one transaction, as every @Insert of this DAO does.
   */
  private <T> Object __insert(final EntityInsertionAdapter<T> adapter, final T[] entities,
      final Continuation<? super Unit> continuation) {
    // true tells Room the block is a transaction. If adapter.insert throws on any element,
    // setTransactionSuccessful is skipped and endTransaction rolls back the whole array; an empty
    // array commits a transaction that writes nothing.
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

  // Shared by getTraining, getTrainingsWithFilter and getTrainingsByExercise. It reads from the
  // cursor's current position with moveToNext, so it expects a cursor before its first row, and it
  // leaves closing to the caller.
  private static List<OfflineTrainingEntity> __readOfflineTrainingEntities(final Cursor _cursor) {
    final List<OfflineTrainingEntity> _result = new ArrayList<OfflineTrainingEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new OfflineTrainingEntity(
          __getInt(_cursor, "training_id"),
          __getString(_cursor, "training_name"),
          __getInteger(_cursor, "training_difficulty"),
          __getInt(_cursor, "training_duration"),
          __getString(_cursor, "training_picture"),
          __getString(_cursor, "training_speciality"),
          __getInt(_cursor, "training_is_using_machine"),
          __getInt(_cursor, "training_is_favorite"),
          __getInteger(_cursor, "training_picture_id"),
          __getInteger(_cursor, "training_picture_size"),
          __getInt(_cursor, "training_level")));
    }
    return _result;
  }

  // Shared by getTrainingBodyZones and getAllTrainingBodyZones; same cursor rules as
  // __readOfflineTrainingEntities.
  private static List<OfflineTrainingBodyZoneEntity> __readOfflineTrainingBodyZoneEntities(final Cursor _cursor) {
    final List<OfflineTrainingBodyZoneEntity> _result = new ArrayList<OfflineTrainingBodyZoneEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new OfflineTrainingBodyZoneEntity(__getInt(_cursor, "training_id"), new BodyZoneEntity(
          __getInt(_cursor, "body_zone_id"),
          __getString(_cursor, "body_zone_name"),
          __getString(_cursor, "body_zone_image_inactive"),
          __getString(_cursor, "body_zone_image_active"),
          __getInteger(_cursor, "body_zone_image_inactive_id"),
          __getInteger(_cursor, "body_zone_image_inactive_size"),
          __getInteger(_cursor, "body_zone_image_active_media_id"),
          __getInteger(_cursor, "body_zone_image_active_media_size"))));
    }
    return _result;
  }

  // Shared by getTrainingSport and getAllTrainingSports; same cursor rules as the other readers.
  private static List<OfflineTrainingSportEntity> __readOfflineTrainingSportEntities(final Cursor _cursor) {
    final List<OfflineTrainingSportEntity> _result = new ArrayList<OfflineTrainingSportEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // The category is absent when category_id is NULL, in which case its name, color and
      // color_int columns are not read at all.
      final CategoryEntity _tmpCategory = _cursor.isNull(CursorUtil.getColumnIndexOrThrow(_cursor, "category_id")) ? null
          : new CategoryEntity(__getInt(_cursor, "category_id"), __getString(_cursor, "category_name"),
              __getString(_cursor, "category_color"), __getInt(_cursor, "category_color_int"));
      _result.add(new OfflineTrainingSportEntity(__getInt(_cursor, "training_id"), new SportEntity(
          __getInt(_cursor, "id"),
          __getString(_cursor, "name"),
          __getString(_cursor, "img_inactive"),
          __getString(_cursor, "img_active"),
          __getInteger(_cursor, "img_inactive_id"),
          __getInteger(_cursor, "img_inactive_size"),
          __getInteger(_cursor, "img_active_id"),
          __getInteger(_cursor, "img_active_size"),
          _tmpCategory)));
    }
    return _result;
  }

  // Shared by getTrainingGoals and getAllTrainingGoals; same cursor rules as the other readers.
  private static List<OfflineTrainingGoalEntity> __readOfflineTrainingGoalEntities(final Cursor _cursor) {
    final List<OfflineTrainingGoalEntity> _result = new ArrayList<OfflineTrainingGoalEntity>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      _result.add(new OfflineTrainingGoalEntity(__getInt(_cursor, "training_id"), new ProfilingGoalEntity(
          __getInt(_cursor, "id"),
          __getString(_cursor, "name"),
          __getString(_cursor, "img_inactive"),
          __getString(_cursor, "img_active"),
          __getInteger(_cursor, "img_inactive_id"),
          __getInteger(_cursor, "img_inactive_size"),
          __getInteger(_cursor, "img_active_id"),
          __getInteger(_cursor, "img_active_size"))));
    }
    return _result;
  }

  // Looks the column up by name on every call, so it works with any column order but throws when
  // the query does not return that column. For non-null values only; nullable columns use
  // __getInteger.
  private static int __getInt(final Cursor _cursor, final String _column) {
    return _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, _column));
  }

  @Override
  public TrainingDoneEntity getDoneTraining(final int trainingId) {
    // Single completed training by id; null when none is stored.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM TrainingDoneEntity WHERE id = ?", 1);
    _statement.bindLong(1, trainingId);
    final List<TrainingDoneEntity> _result = __queryDoneTrainings(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<TrainingDoneEntity> getDoneTrainings() {
    // Every stored completed training, in the order SQLite returns them.
    return __queryDoneTrainings(RoomSQLiteQuery.acquire("SELECT * FROM TrainingDoneEntity", 0));
  }

  @Override
  public void insertDoneTraining(final TrainingDoneEntity trainingDoneEntity) {
    // Blocking write; Room throws here when called inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single entity; an existing row with the same id is replaced.
      __insertionAdapterOfTrainingDoneEntity.insert(trainingDoneEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void removeDoneTrainings(final List<Integer> trainingIds) {
    __db.assertNotSuspendingTransaction();
    // Builds one placeholder per id; for example ids [3, 7] give "DELETE FROM TrainingDoneEntity
    // WHERE id IN (?,?)" with 3 bound at index 1 and 7 at index 2.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM TrainingDoneEntity WHERE id IN (");
    StringUtil.appendPlaceholders(_stringBuilder, trainingIds.size());
    _stringBuilder.append(")");
    final SupportSQLiteStatement _stmt = __db.compileStatement(_stringBuilder.toString());
    int _argIndex = 1;
    // Each Integer is unboxed for bindLong, so a null element throws a NullPointerException before
    // anything is deleted.
    for (Integer _item : trainingIds) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // The statement is compiled and bound before the transaction starts; only the delete itself
    // runs inside it, and the count of deleted rows is not used.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs either done-training query and maps every row. It releases the statement it is given, so
  // callers must not reuse that statement afterwards.
  private List<TrainingDoneEntity> __queryDoneTrainings(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<TrainingDoneEntity> _result = new ArrayList<TrainingDoneEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // id and goodTraining are read as nullable Integers, duration as a long, matching how the
        // adapter binds them.
        _result.add(new TrainingDoneEntity(__getInteger(_cursor, "id"), __getString(_cursor, "date"),
            __getInteger(_cursor, "goodTraining"), __getString(_cursor, "comment"),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "duration"))));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns null for a SQL NULL instead of the cursor's int value, so callers can tell a missing
  // number from a stored one.
  private static Integer __getInteger(final Cursor _cursor, final String _column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, _column);
    return _cursor.isNull(_index) ? null : _cursor.getInt(_index);
  }

  // Same null handling for text columns.
  private static String __getString(final Cursor _cursor, final String _column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, _column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  // Write-side counterpart of __getString: null is bound as SQL NULL.
  private static void __bindString(final SupportSQLiteStatement stmt, final int index, final String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Write-side counterpart of __getInteger: null is bound as SQL NULL, other values as a long.
  private static void __bindInteger(final SupportSQLiteStatement stmt, final int index, final Integer value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  // The entities map to plain column types only, so no type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
