/*
 * Stores and reads offline exercise variants, their body zones and the links between exercises and
 * variants, using Room and SQLite. Each insert method passes an array and one of three insertion
 * adapters to __insert, which writes the whole batch inside one transaction. Each query method
 * fills a pooled statement and runs it through CoroutinesRoom with a cancellation signal. It then
 * turns each cursor row back into an entity, nested objects included. Two sets of private helpers
 * map Java null to SQL NULL and back, so nullable fields survive a write followed by a read.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.BodyZoneEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseVariantBodyZoneEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseVariantsEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineVariantEntity;
import fr.elnobex.neoness.data.database.scheme.TrainingRepetitionEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to offline_variant, its body zones (offline_variant_body_zone) and the exercise to
 * variant links (offline_exercise_variant).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VariantDao_Impl extends VariantDao {
  // The single database handle shared by the three adapters, the three queries and every
  // transaction in __insert.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineExerciseVariantsEntity> __insertionAdapterOfOfflineExerciseVariantsEntity;

  private final EntityInsertionAdapter<OfflineVariantEntity> __insertionAdapterOfOfflineVariantEntity;

  private final EntityInsertionAdapter<OfflineExerciseVariantBodyZoneEntity> __insertionAdapterOfOfflineExerciseVariantBodyZoneEntity;

  public VariantDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineExerciseVariantsEntity = new EntityInsertionAdapter<OfflineExerciseVariantsEntity>(__db) {
      @Override
      public String createQuery() {
        // With INSERT OR IGNORE, a row that breaks a key or unique constraint is skipped silently
        // rather than replaced, so inserting a link again leaves the existing row unchanged.
        return "INSERT OR IGNORE INTO `offline_exercise_variant` (`exercise_id`,`variant_id`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineExerciseVariantsEntity value) {
        // Bind positions are 1-based and must follow the column order in the statement above:
        // exercise_id first, then variant_id.
        stmt.bindLong(1, value.getExerciseId());
        stmt.bindLong(2, value.getVariantId());
      }
    };
    this.__insertionAdapterOfOfflineVariantEntity = new EntityInsertionAdapter<OfflineVariantEntity>(__db) {
      @Override
      public String createQuery() {
        // Fourteen placeholders, one per listed column; the three repetition_* columns hold the
        // flattened TrainingRepetitionEntity.
        return "INSERT OR IGNORE INTO `offline_variant` (`variant_id`,`variant_order`,`variant_is_brake`,`variant_picture`,`variant_video`,`variant_name`,`variant_machine`,`variant_picture_id`,`variant_picture_size`,`variant_video_id`,`variant_video_size`,`repetition_unit`,`repetition_count`,`repetition_specificity`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineVariantEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getOrder());
        // The value of isBrake is written as a plain integer, and getVariantsByExercise reads it
        // back with __getInt, so that round trip keeps the same number.
        stmt.bindLong(3, value.isBrake());
        __bindString(stmt, 4, value.getPicture());
        __bindString(stmt, 5, value.getVideo());
        __bindString(stmt, 6, value.getName());
        __bindString(stmt, 7, value.getMachine());
        __bindInteger(stmt, 8, value.getPictureId());
        __bindInteger(stmt, 9, value.getPictureSize());
        __bindInteger(stmt, 10, value.getVideoId());
        __bindInteger(stmt, 11, value.getVideoSize());
        // getRepetition is dereferenced with no null check, so a variant without a repetition
        // throws NullPointerException here. That exception aborts the whole batch, because
        // __insert rolls back its transaction.
        final TrainingRepetitionEntity _tmpRepetition = value.getRepetition();
        __bindString(stmt, 12, _tmpRepetition.getUnit());
        stmt.bindLong(13, _tmpRepetition.getCount());
        __bindString(stmt, 14, _tmpRepetition.getSpecificity());
      }
    };
    this.__insertionAdapterOfOfflineExerciseVariantBodyZoneEntity = new EntityInsertionAdapter<OfflineExerciseVariantBodyZoneEntity>(__db) {
      @Override
      public String createQuery() {
        // Each row stores a variant_id together with a complete copy of the body zone fields.
        return "INSERT OR IGNORE INTO `offline_variant_body_zone` (`variant_id`,`body_zone_id`,`body_zone_name`,`body_zone_image_inactive`,`body_zone_image_active`,`body_zone_image_inactive_id`,`body_zone_image_inactive_size`,`body_zone_image_active_media_id`,`body_zone_image_active_media_size`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineExerciseVariantBodyZoneEntity value) {
        stmt.bindLong(1, value.getVariantId());
        // The nested BodyZoneEntity is flattened into columns 2–9, and getVariantBodyZone rebuilds
        // it in the same order. Like the repetition above, it must not be null.
        final BodyZoneEntity _tmpBodyZone = value.getExerciseBodyZone();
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
  }

  @Override
  public Object insertExerciseVariant(final OfflineExerciseVariantsEntity[] exerciseVariants,
      final Continuation<? super Unit> continuation) {
    // The Object return type and the Continuation parameter are how a Kotlin suspend function
    // looks from Java. The result is either the finished value or the coroutine suspension marker.
    return __insert(__insertionAdapterOfOfflineExerciseVariantsEntity, exerciseVariants, continuation);
  }

  @Override
  public Object insertVariant(final OfflineVariantEntity[] variants,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineVariantEntity, variants, continuation);
  }

  @Override
  public Object insertExerciseVariantBodyZone(final OfflineExerciseVariantBodyZoneEntity[] exerciseBodyZones,
      final Continuation<? super Unit> continuation) {
    return __insert(__insertionAdapterOfOfflineExerciseVariantBodyZoneEntity, exerciseBodyZones, continuation);
  }

  @Override
  public Object getExerciseVariant(final Continuation<? super List<OfflineExerciseVariantsEntity>> continuation) {
    final String _sql = "SELECT * FROM offline_exercise_variant";
    // The second argument is the number of bind arguments, here 0. An acquired statement comes
    // from a shared pool and must be released, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Linking the signal to this query lets a cancelled coroutine abort the SQLite read partway
    // through.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the query outside a transaction, because it only reads.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OfflineExerciseVariantsEntity>>() {
      @Override
      public List<OfflineExerciseVariantsEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          // Sizing the list from getCount avoids regrowing it. An empty table yields an empty
          // list, not null.
          final List<OfflineExerciseVariantsEntity> _result = new ArrayList<OfflineExerciseVariantsEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // Columns are looked up by name on every row. A missing column makes
            // getColumnIndexOrThrow throw.
            _result.add(new OfflineExerciseVariantsEntity(__getInt(_cursor, "exercise_id"), __getInt(_cursor, "variant_id")));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getVariantsByExercise(final int exerciseId,
      final Continuation<? super List<OfflineVariantEntity>> continuation) {
    // NATURAL JOIN matches on every column name the two tables share. Among the columns named in
    // this DAO's inserts, only variant_id is shared. A variant comes back once for each link row.
    // For example, if exercise 5 is linked to variants 1 and 2, the query returns two rows.
    final String _sql = "SELECT * FROM offline_variant NATURAL JOIN offline_exercise_variant WHERE exercise_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, exerciseId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OfflineVariantEntity>>() {
      @Override
      public List<OfflineVariantEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final List<OfflineVariantEntity> _result = new ArrayList<OfflineVariantEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // The nullable picture, video and name fields go through __getString or __getInteger,
            // so NULL stays null. Order, brake and repetition count use __getInt.
            _result.add(new OfflineVariantEntity(
                __getInt(_cursor, "variant_id"),
                __getInt(_cursor, "variant_order"),
                __getInt(_cursor, "variant_is_brake"),
                __getString(_cursor, "variant_picture"),
                __getString(_cursor, "variant_video"),
                __getString(_cursor, "variant_name"),
                __getString(_cursor, "variant_machine"),
                __getInteger(_cursor, "variant_picture_id"),
                __getInteger(_cursor, "variant_picture_size"),
                __getInteger(_cursor, "variant_video_id"),
                __getInteger(_cursor, "variant_video_size"),
                new TrainingRepetitionEntity(
                    __getString(_cursor, "repetition_unit"),
                    __getInt(_cursor, "repetition_count"),
                    __getString(_cursor, "repetition_specificity"))));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object getVariantBodyZone(final int variantId,
      final Continuation<? super List<OfflineExerciseVariantBodyZoneEntity>> continuation) {
    // This returns every stored body zone row for the given variant. The result is empty if none
    // were inserted.
    final String _sql = "SELECT * FROM offline_variant_body_zone WHERE variant_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, variantId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<OfflineExerciseVariantBodyZoneEntity>>() {
      @Override
      public List<OfflineExerciseVariantBodyZoneEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, _cancellationSignal);
        try {
          final List<OfflineExerciseVariantBodyZoneEntity> _result = new ArrayList<OfflineExerciseVariantBodyZoneEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // This rebuilds the nested BodyZoneEntity from the flat columns, reversing the binding
            // done by the body zone adapter.
            _result.add(new OfflineExerciseVariantBodyZoneEntity(__getInt(_cursor, "variant_id"), new BodyZoneEntity(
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
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Inserts the whole array in one transaction, as every @Insert of this DAO does.
   */
  private <T> Object __insert(final EntityInsertionAdapter<T> adapter, final T[] entities,
      final Continuation<? super Unit> continuation) {
    // The true flag tells Room that this work uses a transaction. If adapter.insert throws,
    // setTransactionSuccessful is never reached and endTransaction rolls back every row of the
    // batch. An empty array commits with nothing written.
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

  // There is no null check here, so use this helper only for columns expected to be non-null.
  // Android's cursor returns 0 for a NULL integer.
  private static int __getInt(final Cursor _cursor, final String _column) {
    return _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, _column));
  }

  private static Integer __getInteger(final Cursor _cursor, final String _column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, _column);
    // Checking isNull first keeps a stored NULL from turning into 0.
    return _cursor.isNull(_index) ? null : _cursor.getInt(_index);
  }

  private static String __getString(final Cursor _cursor, final String _column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, _column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }

  // A null value is routed to bindNull, so an absent string is stored as SQL NULL rather than
  // passed to bindString.
  private static void __bindString(final SupportSQLiteStatement stmt, final int index, final String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private static void __bindInteger(final SupportSQLiteStatement stmt, final int index, final Integer value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      // The Integer is auto-unboxed only after the null check, which rules out a
      // NullPointerException here.
      stmt.bindLong(index, value);
    }
  }

  // The list is empty because every column maps directly to an int, an Integer or a String, so no
  // type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
