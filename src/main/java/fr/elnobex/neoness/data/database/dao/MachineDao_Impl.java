/*
 * Stores offline copies of machines and of the body zones, clubs, coach, goals, level and sports
 * linked to them, then reads them back. Each link row carries a machine_id plus the linked object
 * flattened into its own columns. The insert adapters flatten these objects on write, and the
 * matching private readers rebuild the nested objects on read, setting roomId afterwards. Inserts
 * and deleteMachines are suspend calls that run in a transaction through CoroutinesRoom, while
 * every getter is a blocking query. No statement here spans two tables, so a machine and each of
 * its link arrays are stored by separate calls.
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
import fr.elnobex.neoness.data.database.scheme.ClubEntity;
import fr.elnobex.neoness.data.database.scheme.CoachEntity;
import fr.elnobex.neoness.data.database.scheme.LevelEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineMachineBodyZoneEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineMachineClubEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineMachineCoachEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineMachineEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineMachineGoalEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineMachineLevelEntity;
import fr.elnobex.neoness.data.database.scheme.OfflineMachineSportEntity;
import fr.elnobex.neoness.data.database.scheme.ProfilingGoalEntity;
import fr.elnobex.neoness.data.database.scheme.SportEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to the offline machines (offline_machine) and their link tables. Every insert is
 * OR IGNORE, as MachineDao declares; the getters run in MachineDao's concrete functions.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MachineDao_Impl extends MachineDao {
  // Database handle shared by every adapter, transaction and query in this class.
  private final RoomDatabase __db;

  // Writes machines to offline_machine, one row per entity, with their seven columns.
  private final EntityInsertionAdapter<OfflineMachineEntity> __insertionAdapterOfOfflineMachineEntity;

  // Writes a body zone link by flattening a BodyZoneEntity into body_zone_* columns.
  private final EntityInsertionAdapter<OfflineMachineBodyZoneEntity> __insertionAdapterOfOfflineMachineBodyZoneEntity;

  // Writes a club link by flattening a ClubEntity into club_* columns.
  private final EntityInsertionAdapter<OfflineMachineClubEntity> __insertionAdapterOfOfflineMachineClubEntity;

  // Writes a coach link by flattening a CoachEntity into coach_* columns.
  private final EntityInsertionAdapter<OfflineMachineCoachEntity> __insertionAdapterOfOfflineMachineCoachEntity;

  // Writes a goal link by flattening a ProfilingGoalEntity into unprefixed id, name and img_*
  // columns.
  private final EntityInsertionAdapter<OfflineMachineGoalEntity> __insertionAdapterOfOfflineMachineGoalEntity;

  // Writes a level link by flattening a LevelEntity into level_* columns.
  private final EntityInsertionAdapter<OfflineMachineLevelEntity> __insertionAdapterOfOfflineMachineLevelEntity;

  // Writes a sport link by flattening a SportEntity and its optional category into fourteen
  // columns.
  private final EntityInsertionAdapter<OfflineMachineSportEntity> __insertionAdapterOfOfflineMachineSportEntity;

  // Builds all seven insert adapters up front. Each one holds its SQL and a bind method that
  // writes one entity's fields in the column order of that SQL.
  public MachineDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineMachineEntity = new EntityInsertionAdapter<OfflineMachineEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE leaves a machine whose key already exists unchanged and drops the new values,
        // so inserting a machine again cannot refresh a stored one.
        return "INSERT OR IGNORE INTO `offline_machine` (`machine_id`,`machine_code`,`machine_name`,`machine_photo`,`machine_clubs_count`,`machine_photo_id`,`machine_photo_size`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineMachineEntity value) {
        // Bind positions follow the column list above exactly, starting with machine_id at
        // position 1; changing one without the other shifts every value.
        stmt.bindLong(1, value.getId());
        if (value.getCode() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCode());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getPhoto() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPhoto());
        }
        // The club count is bound as text because getClubsCount yields a String, and the machine
        // reader reads it back with getString.
        if (value.getClubsCount() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getClubsCount());
        }
        // photoId and photoSize are nullable integers, bound as NULL when absent and as longs
        // otherwise.
        if (value.getPhotoId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getPhotoId());
        }
        if (value.getPhotoSize() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getPhotoSize());
        }
      }
    };
    // This is the write side of the body zone link. Its column names must stay in step with
    // __readOfflineMachineBodyZoneEntitys, which looks up the same names.
    this.__insertionAdapterOfOfflineMachineBodyZoneEntity = new EntityInsertionAdapter<OfflineMachineBodyZoneEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a roomId of 0 into NULL, and any other roomId is inserted as given. Every
        // link table below uses the same rule.
        return "INSERT OR IGNORE INTO `offline_machine_body_zone` (`roomId`,`machine_id`,`body_zone_id`,`body_zone_name`,`body_zone_img_inactive`,`body_zone_img_active`,`body_zone_img_inactive_id`,`body_zone_img_inactive_size`,`body_zone_img_active_id`,`body_zone_img_active_size`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineMachineBodyZoneEntity value) {
        stmt.bindLong(1, value.getRoomId());
        stmt.bindLong(2, value.getMachineId());
        // getMachineBodyZone is dereferenced without a null check, so every entity passed in must
        // carry a body zone, or the bind throws a NullPointerException.
        final BodyZoneEntity _tmpBodyZone = value.getMachineBodyZone();
        stmt.bindLong(3, _tmpBodyZone.getId());
        if (_tmpBodyZone.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmpBodyZone.getName());
        }
        if (_tmpBodyZone.getImageInactive() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmpBodyZone.getImageInactive());
        }
        if (_tmpBodyZone.getImageActive() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmpBodyZone.getImageActive());
        }
        if (_tmpBodyZone.getImageInactiveId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmpBodyZone.getImageInactiveId());
        }
        if (_tmpBodyZone.getImageInactiveSize() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmpBodyZone.getImageInactiveSize());
        }
        // The active image id and size come from getImageActiveMediaId and getImageActiveMediaSize
        // and are stored in body_zone_img_active_id and body_zone_img_active_size.
        if (_tmpBodyZone.getImageActiveMediaId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmpBodyZone.getImageActiveMediaId());
        }
        if (_tmpBodyZone.getImageActiveMediaSize() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmpBodyZone.getImageActiveMediaSize());
        }
      }
    };
    // Club rows store the club's name, address, city, zip code and main flag beside its id, so
    // getMachineClubs can rebuild each club from this table alone.
    this.__insertionAdapterOfOfflineMachineClubEntity = new EntityInsertionAdapter<OfflineMachineClubEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `offline_machine_club` (`roomId`,`machine_id`,`club_id`,`club_name`,`club_address`,`club_city`,`club_zip_code`,`club_is_main`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineMachineClubEntity value) {
        stmt.bindLong(1, value.getRoomId());
        stmt.bindLong(2, value.getMachineId());
        // The club must not be null, because its fields are read without a check.
        final ClubEntity _tmpClub = value.getMachineClub();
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
        // isMain is stored as 1 or 0; the club reader turns any non-zero value back into true.
        final int _tmp8 = _tmpClub.isMain() ? 1 : 0;
        stmt.bindLong(8, _tmp8);
      }
    };
    // Coach rows hold a full copy of the coach, including the tip text and picture metadata,
    // beside the machine_id.
    this.__insertionAdapterOfOfflineMachineCoachEntity = new EntityInsertionAdapter<OfflineMachineCoachEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `offline_machine_coach` (`roomId`,`machine_id`,`coach_id`,`coach_name`,`coach_title`,`coach_picture`,`coach_job_title`,`coach_tip`,`coach_picture_id`,`coach_picture_size`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineMachineCoachEntity value) {
        stmt.bindLong(1, value.getRoomId());
        stmt.bindLong(2, value.getMachineId());
        // The coach must not be null; its eight fields fill positions 3 to 10.
        final CoachEntity _tmpCoach = value.getCoach();
        stmt.bindLong(3, _tmpCoach.getId());
        if (_tmpCoach.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmpCoach.getName());
        }
        if (_tmpCoach.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmpCoach.getTitle());
        }
        if (_tmpCoach.getPicture() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmpCoach.getPicture());
        }
        if (_tmpCoach.getJobTitle() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmpCoach.getJobTitle());
        }
        if (_tmpCoach.getTip() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmpCoach.getTip());
        }
        if (_tmpCoach.getPictureId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmpCoach.getPictureId());
        }
        if (_tmpCoach.getPictureSize() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmpCoach.getPictureSize());
        }
      }
    };
    // Goal rows use plain column names rather than a goal_ prefix, so their reader looks up id,
    // name and img_* directly.
    this.__insertionAdapterOfOfflineMachineGoalEntity = new EntityInsertionAdapter<OfflineMachineGoalEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `offline_machine_goal` (`roomId`,`machine_id`,`id`,`name`,`img_inactive`,`img_active`,`img_inactive_id`,`img_inactive_size`,`img_active_id`,`img_active_size`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineMachineGoalEntity value) {
        stmt.bindLong(1, value.getRoomId());
        stmt.bindLong(2, value.getMachineId());
        // Same non-null requirement and field layout as the body zone adapter: id, name, two image
        // paths, then the id and size of each image.
        final ProfilingGoalEntity _tmpProfilingGoal = value.getMachineGoal();
        stmt.bindLong(3, _tmpProfilingGoal.getId());
        if (_tmpProfilingGoal.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmpProfilingGoal.getName());
        }
        if (_tmpProfilingGoal.getImageInactive() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmpProfilingGoal.getImageInactive());
        }
        if (_tmpProfilingGoal.getImageActive() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmpProfilingGoal.getImageActive());
        }
        if (_tmpProfilingGoal.getImageInactiveId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmpProfilingGoal.getImageInactiveId());
        }
        if (_tmpProfilingGoal.getImageInactiveSize() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmpProfilingGoal.getImageInactiveSize());
        }
        if (_tmpProfilingGoal.getImageActiveMediaId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmpProfilingGoal.getImageActiveMediaId());
        }
        if (_tmpProfilingGoal.getImageActiveMediaSize() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmpProfilingGoal.getImageActiveMediaSize());
        }
      }
    };
    // Level rows copy the LevelEntity fields into level_* columns of offline_machine_level,
    // separate from the offline_level table used by LevelDao.
    this.__insertionAdapterOfOfflineMachineLevelEntity = new EntityInsertionAdapter<OfflineMachineLevelEntity>(__db) {
      @Override
      public String createQuery() {
        // level_level holds LevelEntity.getLevel(), the numeric level, stored next to level_id.
        return "INSERT OR IGNORE INTO `offline_machine_level` (`roomId`,`machine_id`,`level_id`,`level_name`,`level_description`,`level_level`,`level_icon`,`level_profiling_name`,`level_icon_id`,`level_icon_size`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineMachineLevelEntity value) {
        stmt.bindLong(1, value.getRoomId());
        stmt.bindLong(2, value.getMachineId());
        final LevelEntity _tmpLevel = value.getLevel();
        stmt.bindLong(3, _tmpLevel.getId());
        if (_tmpLevel.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmpLevel.getName());
        }
        if (_tmpLevel.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmpLevel.getDescription());
        }
        // The numeric level is bound with no null branch.
        stmt.bindLong(6, _tmpLevel.getLevel());
        if (_tmpLevel.getIcon() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmpLevel.getIcon());
        }
        if (_tmpLevel.getProfilingName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmpLevel.getProfilingName());
        }
        if (_tmpLevel.getIconId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmpLevel.getIconId());
        }
        if (_tmpLevel.getIconSize() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmpLevel.getIconSize());
        }
      }
    };
    // Sport rows carry the sport's own fields followed by the four fields of its category.
    this.__insertionAdapterOfOfflineMachineSportEntity = new EntityInsertionAdapter<OfflineMachineSportEntity>(__db) {
      @Override
      public String createQuery() {
        // Fourteen placeholders: roomId, machine_id, eight sport fields and four category fields.
        return "INSERT OR IGNORE INTO `offline_machine_sport` (`roomId`,`machine_id`,`id`,`name`,`img_inactive`,`img_active`,`img_inactive_id`,`img_inactive_size`,`img_active_id`,`img_active_size`,`category_id`,`category_name`,`category_color`,`category_color_int`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineMachineSportEntity value) {
        stmt.bindLong(1, value.getRoomId());
        stmt.bindLong(2, value.getMachineId());
        final SportEntity _tmpSport = value.getSport();
        stmt.bindLong(3, _tmpSport.getId());
        if (_tmpSport.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmpSport.getName());
        }
        if (_tmpSport.getImageInactive() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmpSport.getImageInactive());
        }
        if (_tmpSport.getImageActive() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmpSport.getImageActive());
        }
        if (_tmpSport.getImageInactiveId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmpSport.getImageInactiveId());
        }
        if (_tmpSport.getImageInactiveSize() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmpSport.getImageInactiveSize());
        }
        if (_tmpSport.getImageActiveMediaId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmpSport.getImageActiveMediaId());
        }
        if (_tmpSport.getImageActiveMediaSize() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmpSport.getImageActiveMediaSize());
        }
        // A sport's category is optional. When it is present, its four fields fill positions 11 to
        // 14; when it is absent, all four are bound as NULL, which the sport reader turns back
        // into a null category.
        final CategoryEntity _tmpCategory = _tmpSport.getCategory();
        if (_tmpCategory != null) {
          stmt.bindLong(11, _tmpCategory.getId());
          if (_tmpCategory.getName() == null) {
            stmt.bindNull(12);
          } else {
            stmt.bindString(12, _tmpCategory.getName());
          }
          if (_tmpCategory.getColor() == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpCategory.getColor());
          }
          // colorInt is bound as a long with no null branch, so a present category always writes a
          // non-null category_color_int.
          stmt.bindLong(14, _tmpCategory.getColorInt());
        } else {
          stmt.bindNull(11);
          stmt.bindNull(12);
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
      }
    };
  }

  @Override
  public Object insertMachine(final OfflineMachineEntity[] machines, final Continuation<? super Unit> continuation) {
    // The true flag makes Room run the callable inside a transaction off the caller's thread; the
    // coroutine suspends until the work commits or throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All machines in the array go in under one transaction. If any insert throws,
          // setTransactionSuccessful is skipped and endTransaction rolls the whole batch back.
          __insertionAdapterOfOfflineMachineEntity.insert(machines);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertMachineBodyZone(final OfflineMachineBodyZoneEntity[] machineGoals, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each body zone element becomes one offline_machine_body_zone row, and all of them are
          // written in this single transaction.
          __insertionAdapterOfOfflineMachineBodyZoneEntity.insert(machineGoals);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertMachineClub(final OfflineMachineClubEntity[] clubs, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each club element becomes one row. An element that clashes with a stored row is
          // skipped, while the rest are still written.
          __insertionAdapterOfOfflineMachineClubEntity.insert(clubs);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertMachineCoach(final OfflineMachineCoachEntity[] coaches, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Coaches are written as a batch here, even though getMachineCoach returns only the
          // first row it finds for a machine.
          __insertionAdapterOfOfflineMachineCoachEntity.insert(coaches);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertMachineGoal(final OfflineMachineGoalEntity[] machineGoals, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Goals are written with the same all-or-nothing transaction as the other batch inserts.
          __insertionAdapterOfOfflineMachineGoalEntity.insert(machineGoals);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertMachineLevel(final OfflineMachineLevelEntity[] sports, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Level links for any number of machines can be written in one call; the machine_id in
          // each element decides which machine a row belongs to.
          __insertionAdapterOfOfflineMachineLevelEntity.insert(sports);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertMachineSport(final OfflineMachineSportEntity[] sports, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The sport rows, each with its category columns, are committed together or not at all.
          __insertionAdapterOfOfflineMachineSportEntity.insert(sports);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteMachines(final List<Integer> machineIds,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The SQL is built on every call because the number of placeholders depends on the list
        // size. For example, ids [4, 7, 9] give DELETE FROM offline_machine WHERE machine_id IN
        // (?,?,?), with 4, 7 and 9 bound to positions 1 to 3.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM offline_machine WHERE machine_id IN (");
        final int _inputSize = machineIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled fresh each time rather than through a shared statement, because the SQL text
        // changes with the length of the list.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Values are bound in list order starting at position 1. A null id is bound as NULL and
        // matches no row, because machine_id = NULL is never true.
        for (Integer _item : machineIds) {
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex ++;
        }
        // The transaction begins after compiling and binding, so only the delete itself runs
        // inside it.
        __db.beginTransaction();
        try {
          // The statement names only offline_machine; the link tables are not part of it.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public List<OfflineMachineEntity> getMachinesWithFilter(final SupportSQLiteQuery query) {
    // The caller builds and binds the whole query, so it is not taken from Room's pool or released
    // to it here. The query must return all seven offline_machine columns, or the reader throws.
    final SupportSQLiteQuery _internalQuery = query;
    // Same Room guard as the other reads: it throws when this thread carries a suspending
    // transaction's context that it does not hold.
    __db.assertNotSuspendingTransaction();
    // false means the cursor is read directly rather than copied first, and no cancellation signal
    // is passed.
    final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
    try {
      return __readOfflineMachineEntitys(_cursor);
    } finally {
      // Only the cursor is closed, because the query object belongs to the caller.
      _cursor.close();
    }
  }

  @Override
  public List<OfflineMachineEntity> getMachines() {
    // Sorts case-insensitively for ASCII letters and uses the exact name as a tiebreaker. For
    // example, Cable, bench and Bench come out as Bench, bench, Cable, because uppercase sorts
    // before lowercase in the second key. SQLite puts NULL names first in ascending order.
    final String _sql = "SELECT * FROM offline_machine ORDER BY LOWER(machine_name), machine_name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineMachineEntitys(_cursor);
    } finally {
      // The cursor is closed before the pooled query is released, and both steps run even when
      // reading throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OfflineMachineEntity getMachineById(final int machineId) {
    final String _sql = "SELECT * FROM offline_machine WHERE machine_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, machineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineMachineEntity> _result = __readOfflineMachineEntitys(_cursor);
      // Only the first matching row is returned, and no match gives null.
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineMachineBodyZoneEntity> getMachineBodyZones(final int machineId) {
    // Returns every body zone row stored for the machine, in no set order; an unknown id gives an
    // empty list.
    final String _sql = "SELECT * FROM offline_machine_body_zone WHERE machine_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, machineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineMachineBodyZoneEntitys(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineMachineClubEntity> getMachineClubs(final int machineId) {
    // Returns every club row stored for the machine; an unknown id gives an empty list.
    final String _sql = "SELECT * FROM offline_machine_club WHERE machine_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, machineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineMachineClubEntitys(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OfflineMachineCoachEntity getMachineCoach(final int machineId) {
    // Only the first coach row for the machine is returned, even if several were inserted; none
    // gives null.
    final String _sql = "SELECT * FROM offline_machine_coach WHERE machine_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, machineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineMachineCoachEntity> _result = __readOfflineMachineCoachEntitys(_cursor);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineMachineGoalEntity> getMachineGoals(final int machineId) {
    // Returns every goal row stored for the machine, in no set order.
    final String _sql = "SELECT * FROM offline_machine_goal WHERE machine_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, machineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineMachineGoalEntitys(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OfflineMachineLevelEntity getMachineLevel(final int machineId) {
    // Returns the first level row for the machine, or null when there is none.
    final String _sql = "SELECT * FROM offline_machine_level WHERE machine_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, machineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineMachineLevelEntity> _result = __readOfflineMachineLevelEntitys(_cursor);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OfflineMachineSportEntity getMachineSport(final int machineId) {
    // Returns the first sport row for the machine, or null; that row's category may itself be
    // null.
    final String _sql = "SELECT * FROM offline_machine_sport WHERE machine_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, machineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineMachineSportEntity> _result = __readOfflineMachineSportEntitys(_cursor);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row of the cursor.
   */
  private List<OfflineMachineEntity> __readOfflineMachineEntitys(final Cursor _cursor) {
    // Each lookup throws if the cursor lacks that name, which is how a filter query missing a
    // column fails.
    final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_id");
    final int _cursorIndexOfMachineCode = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_code");
    final int _cursorIndexOfMachineName = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_name");
    final int _cursorIndexOfMachinePhoto = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_photo");
    // machine_clubs_count is read as text, matching how it was bound.
    final int _cursorIndexOfMachineClubsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_clubs_count");
    final int _cursorIndexOfMachinePhotoId = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_photo_id");
    final int _cursorIndexOfMachinePhotoSize = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_photo_size");
    // Pre-sized to the row count. An empty cursor gives an empty list, never null.
    final List<OfflineMachineEntity> _result = new ArrayList<OfflineMachineEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final int _tmpMachineId;
      _tmpMachineId = _cursor.getInt(_cursorIndexOfMachineId);
      final String _tmpMachineCode;
      if (_cursor.isNull(_cursorIndexOfMachineCode)) {
        _tmpMachineCode = null;
      } else {
        _tmpMachineCode = _cursor.getString(_cursorIndexOfMachineCode);
      }
      final String _tmpMachineName;
      if (_cursor.isNull(_cursorIndexOfMachineName)) {
        _tmpMachineName = null;
      } else {
        _tmpMachineName = _cursor.getString(_cursorIndexOfMachineName);
      }
      final String _tmpMachinePhoto;
      if (_cursor.isNull(_cursorIndexOfMachinePhoto)) {
        _tmpMachinePhoto = null;
      } else {
        _tmpMachinePhoto = _cursor.getString(_cursorIndexOfMachinePhoto);
      }
      final String _tmpMachineClubsCount;
      if (_cursor.isNull(_cursorIndexOfMachineClubsCount)) {
        _tmpMachineClubsCount = null;
      } else {
        _tmpMachineClubsCount = _cursor.getString(_cursorIndexOfMachineClubsCount);
      }
      // Nullable ids and sizes stay null instead of becoming numbers.
      final Integer _tmpMachinePhotoId;
      if (_cursor.isNull(_cursorIndexOfMachinePhotoId)) {
        _tmpMachinePhotoId = null;
      } else {
        _tmpMachinePhotoId = _cursor.getInt(_cursorIndexOfMachinePhotoId);
      }
      final Integer _tmpMachinePhotoSize;
      if (_cursor.isNull(_cursorIndexOfMachinePhotoSize)) {
        _tmpMachinePhotoSize = null;
      } else {
        _tmpMachinePhotoSize = _cursor.getInt(_cursorIndexOfMachinePhotoSize);
      }
      // The arguments follow the entity constructor's order, which matches the column order of the
      // machine insert.
      _result.add(new OfflineMachineEntity(_tmpMachineId,_tmpMachineCode,_tmpMachineName,_tmpMachinePhoto,_tmpMachineClubsCount,_tmpMachinePhotoId,_tmpMachinePhotoSize));
    }
    return _result;
  }

  /**
   * Reads every row of the cursor.
   */
  private List<OfflineMachineBodyZoneEntity> __readOfflineMachineBodyZoneEntitys(final Cursor _cursor) {
    // roomId is looked up here but applied only after construction, because the entity constructor
    // takes just the machine id and the nested body zone.
    final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
    final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_id");
    final int _cursorIndexOfBodyZoneId = CursorUtil.getColumnIndexOrThrow(_cursor, "body_zone_id");
    final int _cursorIndexOfBodyZoneName = CursorUtil.getColumnIndexOrThrow(_cursor, "body_zone_name");
    final int _cursorIndexOfBodyZoneImgInactive = CursorUtil.getColumnIndexOrThrow(_cursor, "body_zone_img_inactive");
    final int _cursorIndexOfBodyZoneImgActive = CursorUtil.getColumnIndexOrThrow(_cursor, "body_zone_img_active");
    final int _cursorIndexOfBodyZoneImgInactiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "body_zone_img_inactive_id");
    final int _cursorIndexOfBodyZoneImgInactiveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "body_zone_img_inactive_size");
    final int _cursorIndexOfBodyZoneImgActiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "body_zone_img_active_id");
    final int _cursorIndexOfBodyZoneImgActiveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "body_zone_img_active_size");
    final List<OfflineMachineBodyZoneEntity> _result = new ArrayList<OfflineMachineBodyZoneEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final int _tmpMachineId;
      _tmpMachineId = _cursor.getInt(_cursorIndexOfMachineId);
      final int _tmpBodyZoneId;
      _tmpBodyZoneId = _cursor.getInt(_cursorIndexOfBodyZoneId);
      final String _tmpBodyZoneName;
      if (_cursor.isNull(_cursorIndexOfBodyZoneName)) {
        _tmpBodyZoneName = null;
      } else {
        _tmpBodyZoneName = _cursor.getString(_cursorIndexOfBodyZoneName);
      }
      final String _tmpBodyZoneImgInactive;
      if (_cursor.isNull(_cursorIndexOfBodyZoneImgInactive)) {
        _tmpBodyZoneImgInactive = null;
      } else {
        _tmpBodyZoneImgInactive = _cursor.getString(_cursorIndexOfBodyZoneImgInactive);
      }
      final String _tmpBodyZoneImgActive;
      if (_cursor.isNull(_cursorIndexOfBodyZoneImgActive)) {
        _tmpBodyZoneImgActive = null;
      } else {
        _tmpBodyZoneImgActive = _cursor.getString(_cursorIndexOfBodyZoneImgActive);
      }
      final Integer _tmpBodyZoneImgInactiveId;
      if (_cursor.isNull(_cursorIndexOfBodyZoneImgInactiveId)) {
        _tmpBodyZoneImgInactiveId = null;
      } else {
        _tmpBodyZoneImgInactiveId = _cursor.getInt(_cursorIndexOfBodyZoneImgInactiveId);
      }
      final Integer _tmpBodyZoneImgInactiveSize;
      if (_cursor.isNull(_cursorIndexOfBodyZoneImgInactiveSize)) {
        _tmpBodyZoneImgInactiveSize = null;
      } else {
        _tmpBodyZoneImgInactiveSize = _cursor.getInt(_cursorIndexOfBodyZoneImgInactiveSize);
      }
      final Integer _tmpBodyZoneImgActiveId;
      if (_cursor.isNull(_cursorIndexOfBodyZoneImgActiveId)) {
        _tmpBodyZoneImgActiveId = null;
      } else {
        _tmpBodyZoneImgActiveId = _cursor.getInt(_cursorIndexOfBodyZoneImgActiveId);
      }
      final Integer _tmpBodyZoneImgActiveSize;
      if (_cursor.isNull(_cursorIndexOfBodyZoneImgActiveSize)) {
        _tmpBodyZoneImgActiveSize = null;
      } else {
        _tmpBodyZoneImgActiveSize = _cursor.getInt(_cursorIndexOfBodyZoneImgActiveSize);
      }
      // Rebuilds the nested BodyZoneEntity from the body_zone_* columns, then wraps it with the
      // machine id.
      final OfflineMachineBodyZoneEntity _item = new OfflineMachineBodyZoneEntity(_tmpMachineId,new BodyZoneEntity(_tmpBodyZoneId,_tmpBodyZoneName,_tmpBodyZoneImgInactive,_tmpBodyZoneImgActive,_tmpBodyZoneImgInactiveId,_tmpBodyZoneImgInactiveSize,_tmpBodyZoneImgActiveId,_tmpBodyZoneImgActiveSize));
      // Sets the roomId afterwards so the returned entity carries the row's stored key.
      _item.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
      _result.add(_item);
    }
    return _result;
  }

  /**
   * Reads every row of the cursor.
   */
  private List<OfflineMachineClubEntity> __readOfflineMachineClubEntitys(final Cursor _cursor) {
    // Looks up the same club_* names the club adapter writes.
    final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
    final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_id");
    final int _cursorIndexOfClubId = CursorUtil.getColumnIndexOrThrow(_cursor, "club_id");
    final int _cursorIndexOfClubName = CursorUtil.getColumnIndexOrThrow(_cursor, "club_name");
    final int _cursorIndexOfClubAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "club_address");
    final int _cursorIndexOfClubCity = CursorUtil.getColumnIndexOrThrow(_cursor, "club_city");
    final int _cursorIndexOfClubZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "club_zip_code");
    final int _cursorIndexOfClubIsMain = CursorUtil.getColumnIndexOrThrow(_cursor, "club_is_main");
    final List<OfflineMachineClubEntity> _result = new ArrayList<OfflineMachineClubEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final int _tmpMachineId;
      _tmpMachineId = _cursor.getInt(_cursorIndexOfMachineId);
      final int _tmpClubId;
      _tmpClubId = _cursor.getInt(_cursorIndexOfClubId);
      final String _tmpClubName;
      if (_cursor.isNull(_cursorIndexOfClubName)) {
        _tmpClubName = null;
      } else {
        _tmpClubName = _cursor.getString(_cursorIndexOfClubName);
      }
      final String _tmpClubAddress;
      if (_cursor.isNull(_cursorIndexOfClubAddress)) {
        _tmpClubAddress = null;
      } else {
        _tmpClubAddress = _cursor.getString(_cursorIndexOfClubAddress);
      }
      final String _tmpClubCity;
      if (_cursor.isNull(_cursorIndexOfClubCity)) {
        _tmpClubCity = null;
      } else {
        _tmpClubCity = _cursor.getString(_cursorIndexOfClubCity);
      }
      final String _tmpClubZipCode;
      if (_cursor.isNull(_cursorIndexOfClubZipCode)) {
        _tmpClubZipCode = null;
      } else {
        _tmpClubZipCode = _cursor.getString(_cursorIndexOfClubZipCode);
      }
      final boolean _tmpClubIsMain;
      // Any non-zero club_is_main reads back as true.
      _tmpClubIsMain = _cursor.getInt(_cursorIndexOfClubIsMain) != 0;
      // Rebuilds the nested ClubEntity from the flat columns, then wraps it with the machine id.
      final OfflineMachineClubEntity _item = new OfflineMachineClubEntity(_tmpMachineId,new ClubEntity(_tmpClubId,_tmpClubName,_tmpClubAddress,_tmpClubCity,_tmpClubZipCode,_tmpClubIsMain));
      // The stored roomId is copied onto the entity after construction.
      _item.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
      _result.add(_item);
    }
    return _result;
  }

  /**
   * Reads every row of the cursor.
   */
  private List<OfflineMachineCoachEntity> __readOfflineMachineCoachEntitys(final Cursor _cursor) {
    // Looks up the same coach_* names the coach adapter writes.
    final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
    final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_id");
    final int _cursorIndexOfCoachId = CursorUtil.getColumnIndexOrThrow(_cursor, "coach_id");
    final int _cursorIndexOfCoachName = CursorUtil.getColumnIndexOrThrow(_cursor, "coach_name");
    final int _cursorIndexOfCoachTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "coach_title");
    final int _cursorIndexOfCoachPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "coach_picture");
    final int _cursorIndexOfCoachJobTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "coach_job_title");
    final int _cursorIndexOfCoachTip = CursorUtil.getColumnIndexOrThrow(_cursor, "coach_tip");
    final int _cursorIndexOfCoachPictureId = CursorUtil.getColumnIndexOrThrow(_cursor, "coach_picture_id");
    final int _cursorIndexOfCoachPictureSize = CursorUtil.getColumnIndexOrThrow(_cursor, "coach_picture_size");
    final List<OfflineMachineCoachEntity> _result = new ArrayList<OfflineMachineCoachEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final int _tmpMachineId;
      _tmpMachineId = _cursor.getInt(_cursorIndexOfMachineId);
      final int _tmpCoachId;
      _tmpCoachId = _cursor.getInt(_cursorIndexOfCoachId);
      final String _tmpCoachName;
      if (_cursor.isNull(_cursorIndexOfCoachName)) {
        _tmpCoachName = null;
      } else {
        _tmpCoachName = _cursor.getString(_cursorIndexOfCoachName);
      }
      final String _tmpCoachTitle;
      if (_cursor.isNull(_cursorIndexOfCoachTitle)) {
        _tmpCoachTitle = null;
      } else {
        _tmpCoachTitle = _cursor.getString(_cursorIndexOfCoachTitle);
      }
      final String _tmpCoachPicture;
      if (_cursor.isNull(_cursorIndexOfCoachPicture)) {
        _tmpCoachPicture = null;
      } else {
        _tmpCoachPicture = _cursor.getString(_cursorIndexOfCoachPicture);
      }
      final String _tmpCoachJobTitle;
      if (_cursor.isNull(_cursorIndexOfCoachJobTitle)) {
        _tmpCoachJobTitle = null;
      } else {
        _tmpCoachJobTitle = _cursor.getString(_cursorIndexOfCoachJobTitle);
      }
      final String _tmpCoachTip;
      if (_cursor.isNull(_cursorIndexOfCoachTip)) {
        _tmpCoachTip = null;
      } else {
        _tmpCoachTip = _cursor.getString(_cursorIndexOfCoachTip);
      }
      // The coach picture id and size remain Integer, so absent values come back as null.
      final Integer _tmpCoachPictureId;
      if (_cursor.isNull(_cursorIndexOfCoachPictureId)) {
        _tmpCoachPictureId = null;
      } else {
        _tmpCoachPictureId = _cursor.getInt(_cursorIndexOfCoachPictureId);
      }
      final Integer _tmpCoachPictureSize;
      if (_cursor.isNull(_cursorIndexOfCoachPictureSize)) {
        _tmpCoachPictureSize = null;
      } else {
        _tmpCoachPictureSize = _cursor.getInt(_cursorIndexOfCoachPictureSize);
      }
      // Rebuilds the CoachEntity in the adapter's field order, then wraps it with the machine id.
      final OfflineMachineCoachEntity _item = new OfflineMachineCoachEntity(_tmpMachineId,new CoachEntity(_tmpCoachId,_tmpCoachName,_tmpCoachTitle,_tmpCoachPicture,_tmpCoachJobTitle,_tmpCoachTip,_tmpCoachPictureId,_tmpCoachPictureSize));
      // The stored roomId is copied onto the entity after construction, as in the other link
      // readers.
      _item.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
      _result.add(_item);
    }
    return _result;
  }

  /**
   * Reads every row of the cursor.
   */
  private List<OfflineMachineGoalEntity> __readOfflineMachineGoalEntitys(final Cursor _cursor) {
    final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
    final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_id");
    // Goal columns are looked up by their unprefixed names, matching the goal adapter.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfImgInactive = CursorUtil.getColumnIndexOrThrow(_cursor, "img_inactive");
    final int _cursorIndexOfImgActive = CursorUtil.getColumnIndexOrThrow(_cursor, "img_active");
    final int _cursorIndexOfImgInactiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "img_inactive_id");
    final int _cursorIndexOfImgInactiveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "img_inactive_size");
    final int _cursorIndexOfImgActiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "img_active_id");
    final int _cursorIndexOfImgActiveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "img_active_size");
    final List<OfflineMachineGoalEntity> _result = new ArrayList<OfflineMachineGoalEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final int _tmpMachineId;
      _tmpMachineId = _cursor.getInt(_cursorIndexOfMachineId);
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      final String _tmpName;
      if (_cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _cursor.getString(_cursorIndexOfName);
      }
      final String _tmpImgInactive;
      if (_cursor.isNull(_cursorIndexOfImgInactive)) {
        _tmpImgInactive = null;
      } else {
        _tmpImgInactive = _cursor.getString(_cursorIndexOfImgInactive);
      }
      final String _tmpImgActive;
      if (_cursor.isNull(_cursorIndexOfImgActive)) {
        _tmpImgActive = null;
      } else {
        _tmpImgActive = _cursor.getString(_cursorIndexOfImgActive);
      }
      final Integer _tmpImgInactiveId;
      if (_cursor.isNull(_cursorIndexOfImgInactiveId)) {
        _tmpImgInactiveId = null;
      } else {
        _tmpImgInactiveId = _cursor.getInt(_cursorIndexOfImgInactiveId);
      }
      final Integer _tmpImgInactiveSize;
      if (_cursor.isNull(_cursorIndexOfImgInactiveSize)) {
        _tmpImgInactiveSize = null;
      } else {
        _tmpImgInactiveSize = _cursor.getInt(_cursorIndexOfImgInactiveSize);
      }
      final Integer _tmpImgActiveId;
      if (_cursor.isNull(_cursorIndexOfImgActiveId)) {
        _tmpImgActiveId = null;
      } else {
        _tmpImgActiveId = _cursor.getInt(_cursorIndexOfImgActiveId);
      }
      final Integer _tmpImgActiveSize;
      if (_cursor.isNull(_cursorIndexOfImgActiveSize)) {
        _tmpImgActiveSize = null;
      } else {
        _tmpImgActiveSize = _cursor.getInt(_cursorIndexOfImgActiveSize);
      }
      // Rebuilds the ProfilingGoalEntity from the plain columns, then wraps it with the machine
      // id.
      final OfflineMachineGoalEntity _item = new OfflineMachineGoalEntity(_tmpMachineId,new ProfilingGoalEntity(_tmpId,_tmpName,_tmpImgInactive,_tmpImgActive,_tmpImgInactiveId,_tmpImgInactiveSize,_tmpImgActiveId,_tmpImgActiveSize));
      // The stored roomId is copied onto the entity after construction.
      _item.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
      _result.add(_item);
    }
    return _result;
  }

  /**
   * Reads every row of the cursor.
   */
  private List<OfflineMachineLevelEntity> __readOfflineMachineLevelEntitys(final Cursor _cursor) {
    final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
    final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_id");
    final int _cursorIndexOfLevelId = CursorUtil.getColumnIndexOrThrow(_cursor, "level_id");
    final int _cursorIndexOfLevelName = CursorUtil.getColumnIndexOrThrow(_cursor, "level_name");
    final int _cursorIndexOfLevelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "level_description");
    // level_level is read with getInt into a plain int, unlike the nullable icon fields.
    final int _cursorIndexOfLevelLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level_level");
    final int _cursorIndexOfLevelIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "level_icon");
    final int _cursorIndexOfLevelProfilingName = CursorUtil.getColumnIndexOrThrow(_cursor, "level_profiling_name");
    final int _cursorIndexOfLevelIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "level_icon_id");
    final int _cursorIndexOfLevelIconSize = CursorUtil.getColumnIndexOrThrow(_cursor, "level_icon_size");
    final List<OfflineMachineLevelEntity> _result = new ArrayList<OfflineMachineLevelEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final int _tmpMachineId;
      _tmpMachineId = _cursor.getInt(_cursorIndexOfMachineId);
      final int _tmpLevelId;
      _tmpLevelId = _cursor.getInt(_cursorIndexOfLevelId);
      final String _tmpLevelName;
      if (_cursor.isNull(_cursorIndexOfLevelName)) {
        _tmpLevelName = null;
      } else {
        _tmpLevelName = _cursor.getString(_cursorIndexOfLevelName);
      }
      final String _tmpLevelDescription;
      if (_cursor.isNull(_cursorIndexOfLevelDescription)) {
        _tmpLevelDescription = null;
      } else {
        _tmpLevelDescription = _cursor.getString(_cursorIndexOfLevelDescription);
      }
      final int _tmpLevelLevel;
      _tmpLevelLevel = _cursor.getInt(_cursorIndexOfLevelLevel);
      final String _tmpLevelIcon;
      if (_cursor.isNull(_cursorIndexOfLevelIcon)) {
        _tmpLevelIcon = null;
      } else {
        _tmpLevelIcon = _cursor.getString(_cursorIndexOfLevelIcon);
      }
      final String _tmpLevelProfilingName;
      if (_cursor.isNull(_cursorIndexOfLevelProfilingName)) {
        _tmpLevelProfilingName = null;
      } else {
        _tmpLevelProfilingName = _cursor.getString(_cursorIndexOfLevelProfilingName);
      }
      final Integer _tmpLevelIconId;
      if (_cursor.isNull(_cursorIndexOfLevelIconId)) {
        _tmpLevelIconId = null;
      } else {
        _tmpLevelIconId = _cursor.getInt(_cursorIndexOfLevelIconId);
      }
      final Integer _tmpLevelIconSize;
      if (_cursor.isNull(_cursorIndexOfLevelIconSize)) {
        _tmpLevelIconSize = null;
      } else {
        _tmpLevelIconSize = _cursor.getInt(_cursorIndexOfLevelIconSize);
      }
      // Rebuilds the LevelEntity, with the numeric level in fourth place, then wraps it with the
      // machine id.
      final OfflineMachineLevelEntity _item = new OfflineMachineLevelEntity(_tmpMachineId,new LevelEntity(_tmpLevelId,_tmpLevelName,_tmpLevelDescription,_tmpLevelLevel,_tmpLevelIcon,_tmpLevelProfilingName,_tmpLevelIconId,_tmpLevelIconSize));
      // The stored roomId is copied onto the entity after construction.
      _item.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
      _result.add(_item);
    }
    return _result;
  }

  /**
   * Reads every row of the cursor.
   */
  private List<OfflineMachineSportEntity> __readOfflineMachineSportEntitys(final Cursor _cursor) {
    final int _cursorIndexOfRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
    final int _cursorIndexOfMachineId = CursorUtil.getColumnIndexOrThrow(_cursor, "machine_id");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfImgInactive = CursorUtil.getColumnIndexOrThrow(_cursor, "img_inactive");
    final int _cursorIndexOfImgActive = CursorUtil.getColumnIndexOrThrow(_cursor, "img_active");
    final int _cursorIndexOfImgInactiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "img_inactive_id");
    final int _cursorIndexOfImgInactiveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "img_inactive_size");
    final int _cursorIndexOfImgActiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "img_active_id");
    final int _cursorIndexOfImgActiveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "img_active_size");
    // The category columns are looked up for every row; their values decide below whether a
    // category is built.
    final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
    final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
    final int _cursorIndexOfCategoryColor = CursorUtil.getColumnIndexOrThrow(_cursor, "category_color");
    final int _cursorIndexOfCategoryColorInt = CursorUtil.getColumnIndexOrThrow(_cursor, "category_color_int");
    final List<OfflineMachineSportEntity> _result = new ArrayList<OfflineMachineSportEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final int _tmpMachineId;
      _tmpMachineId = _cursor.getInt(_cursorIndexOfMachineId);
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      final String _tmpName;
      if (_cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _cursor.getString(_cursorIndexOfName);
      }
      final String _tmpImgInactive;
      if (_cursor.isNull(_cursorIndexOfImgInactive)) {
        _tmpImgInactive = null;
      } else {
        _tmpImgInactive = _cursor.getString(_cursorIndexOfImgInactive);
      }
      final String _tmpImgActive;
      if (_cursor.isNull(_cursorIndexOfImgActive)) {
        _tmpImgActive = null;
      } else {
        _tmpImgActive = _cursor.getString(_cursorIndexOfImgActive);
      }
      final Integer _tmpImgInactiveId;
      if (_cursor.isNull(_cursorIndexOfImgInactiveId)) {
        _tmpImgInactiveId = null;
      } else {
        _tmpImgInactiveId = _cursor.getInt(_cursorIndexOfImgInactiveId);
      }
      final Integer _tmpImgInactiveSize;
      if (_cursor.isNull(_cursorIndexOfImgInactiveSize)) {
        _tmpImgInactiveSize = null;
      } else {
        _tmpImgInactiveSize = _cursor.getInt(_cursorIndexOfImgInactiveSize);
      }
      final Integer _tmpImgActiveId;
      if (_cursor.isNull(_cursorIndexOfImgActiveId)) {
        _tmpImgActiveId = null;
      } else {
        _tmpImgActiveId = _cursor.getInt(_cursorIndexOfImgActiveId);
      }
      final Integer _tmpImgActiveSize;
      if (_cursor.isNull(_cursorIndexOfImgActiveSize)) {
        _tmpImgActiveSize = null;
      } else {
        _tmpImgActiveSize = _cursor.getInt(_cursorIndexOfImgActiveSize);
      }
      final CategoryEntity _tmpCategory;
      // A category is rebuilt unless all four category columns are NULL, which is exactly what the
      // adapter writes for a missing category. For example, a sport stored with a null category
      // has NULL in all four columns, so _tmpCategory stays null. A category with id 3 and a null
      // name still comes back as an object whose name is null.
      if (_cursor.isNull(_cursorIndexOfCategoryId) && _cursor.isNull(_cursorIndexOfCategoryName) && _cursor.isNull(_cursorIndexOfCategoryColor) && _cursor.isNull(_cursorIndexOfCategoryColorInt)) {
        _tmpCategory = null;
      } else {
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        final String _tmpCategoryName;
        if (_cursor.isNull(_cursorIndexOfCategoryName)) {
          _tmpCategoryName = null;
        } else {
          _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
        }
        final String _tmpCategoryColor;
        if (_cursor.isNull(_cursorIndexOfCategoryColor)) {
          _tmpCategoryColor = null;
        } else {
          _tmpCategoryColor = _cursor.getString(_cursorIndexOfCategoryColor);
        }
        final int _tmpCategoryColorInt;
        // colorInt is read into a plain int.
        _tmpCategoryColorInt = _cursor.getInt(_cursorIndexOfCategoryColorInt);
        _tmpCategory = new CategoryEntity(_tmpCategoryId,_tmpCategoryName,_tmpCategoryColor,_tmpCategoryColorInt);
      }
      // The sport, holding its category or null, is wrapped with the machine id.
      final OfflineMachineSportEntity _item = new OfflineMachineSportEntity(_tmpMachineId,new SportEntity(_tmpId,_tmpName,_tmpImgInactive,_tmpImgActive,_tmpImgInactiveId,_tmpImgInactiveSize,_tmpImgActiveId,_tmpImgActiveSize,_tmpCategory));
      // The stored roomId is copied onto the entity after construction.
      _item.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
      _result.add(_item);
    }
    return _result;
  }

  // No type converters are needed, because nested objects are flattened into columns instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
