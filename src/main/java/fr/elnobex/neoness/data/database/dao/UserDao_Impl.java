/*
 * Implements UserDao on a Room database for a single user record and the six lists linked to it.
 * Writes go through an insertion adapter that flattens the user, its profiling level and its
 * subscription into one 39-column row, and through four reusable statements that change a column
 * or clear the table. Each write runs in its own transaction. Reads either return the bare
 * UserEntity or return a LiveData of NeonessUser. The LiveData path first collects the user id
 * from the main cursor, then fills one list per link table with batched IN queries, and only then
 * builds the result from the first row. The insert's bind positions and the reads' column lookups
 * must stay aligned on the same column names.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.CategoryEntity;
import fr.elnobex.neoness.data.database.scheme.ClubEntity;
import fr.elnobex.neoness.data.database.scheme.MotivationEntity;
import fr.elnobex.neoness.data.database.scheme.NeonessUser;
import fr.elnobex.neoness.data.database.scheme.ProfilingGoalEntity;
import fr.elnobex.neoness.data.database.scheme.SportEntity;
import fr.elnobex.neoness.data.database.scheme.SubscriptionOptionEntity;
import fr.elnobex.neoness.data.database.scheme.TrainingPlaceEntity;
import fr.elnobex.neoness.data.database.scheme.UserClubEntity;
import fr.elnobex.neoness.data.database.scheme.UserEntity;
import fr.elnobex.neoness.data.database.scheme.UserMotivationEntity;
import fr.elnobex.neoness.data.database.scheme.UserProfilingGoalEntity;
import fr.elnobex.neoness.data.database.scheme.UserSportEntity;
import fr.elnobex.neoness.data.database.scheme.UserSubscriptionOptionEntity;
import fr.elnobex.neoness.data.database.scheme.UserTrainingPlaceEntity;
import fr.elnobex.neoness.data.model.Address;
import fr.elnobex.neoness.data.model.Club;
import fr.elnobex.neoness.data.model.ProfilingLevel;
import fr.elnobex.neoness.data.model.Subscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * One insertion adapter and four shared statements are built in the constructor and reused by
 * every call. All of them belong to the RoomDatabase passed in, so an instance only serves that
 * database. Two converter instances are held as fields and shared by the insert, both reads and
 * the relation fetchers.
 */
@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  /**
   * The single handle behind every transaction, query and statement in this class. The constructor
   * also passes it to the adapter and to each shared statement.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole UserEntity, embedded level and subscription included, as one row of user. The
   * column list and the bind positions below are kept in step.
   */
  private final EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  /**
   * Maps Address to and from the single text column address. The insert serializes it, and both
   * reads deserialize the raw string, which may be null.
   */
  private final Address.Converter __addressConverter = new Address.Converter();

  /**
   * Used here only on the read side. Its serialize call takes a stored int and yields the boolean
   * for a club's is_main flag and for a subscription option's is_active and is_hidden flags.
   */
  private final Club.Converter __clubConverter = new Club.Converter();

  /**
   * Reusable UPDATE of avatar. Callers acquire it, bind, execute and release it in a finally
   * block, as updateUserAvatar does.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserAvatar;

  /**
   * Reusable UPDATE of is_notification_enabled. It follows the same acquire and release pairing as
   * the other shared statements.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNotificationState;

  /**
   * Reusable UPDATE of is_sync_enabled, used only by updateSyncEnabled.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncEnabled;

  /**
   * Reusable DELETE of the user table. It has no parameters, so nothing is bound between acquire
   * and execute.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllUser;

  /**
   * Only wires up objects: the adapter and the four statements are anonymous subclasses whose
   * createQuery supplies their SQL. No statement runs against the database in this constructor.
   */
  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Adapter for UserEntity. createQuery fixes the column order, and bind must fill the same 39
    // positions in that order.
    this.__insertionAdapterOfUserEntity = new EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // Under OR REPLACE, a row that clashes with the new one on a unique key is deleted and the
        // new row written, so a second insertUser for the same key overwrites instead of failing.
        // There are 39 placeholders, one per listed column: 1 to 25 for the user's own fields, 26
        // to 33 for the level and 34 to 39 for the subscription.
        return "INSERT OR REPLACE INTO `user` (`user_id`,`neoness_contact_id`,`neoness_contact_user_id`,`customer_number`,`first_name`,`last_name`,`email`,`birth_date`,`landline`,`mobile`,`gender`,`hash_id`,`number_trainings_week`,`bar_code_number`,`avatar`,`address`,`schedule`,`is_notification_enabled`,`can_book_group_courses`,`is_customer`,`is_covid19`,`is_sync_enabled`,`status`,`has_customized_programs_access`,`has_free_training`,`id`,`name`,`description`,`level`,`icon`,`profilingName`,`iconId`,`iconSize`,`subscription_id`,`subscription_name`,`validFrom`,`validThrough`,`price`,`customerNumber`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserEntity value) {
        // The first three ids are bound with no null check, into user_id, neoness_contact_id and
        // neoness_contact_user_id.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getNeonessContactId());
        stmt.bindLong(3, value.getNeonessContactUserId());
        // An absent customer number is stored as NULL rather than 0, so the reads can hand back
        // the same null through their isNull checks.
        if (value.getCustomerNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getCustomerNumber());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        if (value.getBirthDate() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBirthDate());
        }
        if (value.getLandline() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getLandline());
        }
        if (value.getMobile() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMobile());
        }
        if (value.getGender() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGender());
        }
        if (value.getHashId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getHashId());
        }
        if (value.getNumberOfTrainings() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getNumberOfTrainings());
        }
        if (value.getBarCodeNumber() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getBarCodeNumber());
        }
        if (value.getAvatar() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAvatar());
        }
        // The address is stored as the converter's string. If the converter gives null, the column
        // is written as NULL, and on read that NULL reaches deserialize as a null string.
        final String _tmp = __addressConverter.serialize(value.getAddress());
        if (_tmp == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp);
        }
        // schedule is bound as a long when present. The reads restore it through getLong into a
        // Long.
        if (value.getSchedule() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, value.getSchedule());
        }
        // The notification flag is an Integer and is bound as it is, not mapped to 1 or 0. The
        // reads keep it as an Integer, so whatever number was stored comes back unchanged.
        if (value.isNotificationEnabled() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, value.isNotificationEnabled());
        }
        // Boolean flags are stored as 1 or 0, and a null Boolean becomes NULL. The reads turn any
        // non-zero value into true, so true is stored as 1 and reads back true, false is stored as
        // 0 and reads back false.
        final Integer _tmp_1;
        if (value.getCanBookGroupCourses() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getCanBookGroupCourses() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_1);
        }
        final Integer _tmp_2;
        if (value.isCustomer() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.isCustomer() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, _tmp_2);
        }
        final Integer _tmp_3;
        if (value.isCovid19() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.isCovid19() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, _tmp_3);
        }
        // Like the notification flag, the sync flag is an Integer and is bound directly, with no
        // Boolean mapping.
        if (value.isSyncEnabled() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindLong(22, value.isSyncEnabled());
        }
        // The status string goes into the column named status.
        if (value.getUserStatus() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getUserStatus());
        }
        final Integer _tmp_4;
        if (value.getHasCustomisedProgramsAccess() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.getHasCustomisedProgramsAccess() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindLong(24, _tmp_4);
        }
        final Integer _tmp_5;
        if (value.getHasFreeTraining() == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = value.getHasFreeTraining() ? 1 : 0;
        }
        if (_tmp_5 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, _tmp_5);
        }
        // The profiling level has no table of its own here. Its eight fields occupy positions 26
        // to 33 of this same row: id, name, description, level, icon, profilingName, iconId and
        // iconSize.
        final ProfilingLevel _tmpLevel = value.getLevel();
        // When a level exists, its id and level are written unconditionally. Such a row therefore
        // never has all eight level columns NULL, and the reads rebuild a ProfilingLevel even if
        // its nullable fields were all null.
        if (_tmpLevel != null) {
          stmt.bindLong(26, _tmpLevel.getId());
          if (_tmpLevel.getName() == null) {
            stmt.bindNull(27);
          } else {
            stmt.bindString(27, _tmpLevel.getName());
          }
          if (_tmpLevel.getDescription() == null) {
            stmt.bindNull(28);
          } else {
            stmt.bindString(28, _tmpLevel.getDescription());
          }
          stmt.bindLong(29, _tmpLevel.getLevel());
          if (_tmpLevel.getIcon() == null) {
            stmt.bindNull(30);
          } else {
            stmt.bindString(30, _tmpLevel.getIcon());
          }
          if (_tmpLevel.getProfilingName() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpLevel.getProfilingName());
          }
          if (_tmpLevel.getIconId() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindLong(32, _tmpLevel.getIconId());
          }
          if (_tmpLevel.getIconSize() == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindLong(33, _tmpLevel.getIconSize());
          }
        } else {
          // A missing level writes NULL into all eight columns. That is exactly the pattern the
          // reads test for to restore a null level.
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
        }
        // The subscription fills positions 34 to 39. Its own customer number goes to
        // customerNumber at position 39, a different column from the user's customer_number at
        // position 4.
        final Subscription _tmpSubscription = value.getSubscription();
        if (_tmpSubscription != null) {
          stmt.bindLong(34, _tmpSubscription.getId());
          if (_tmpSubscription.getName() == null) {
            stmt.bindNull(35);
          } else {
            stmt.bindString(35, _tmpSubscription.getName());
          }
          if (_tmpSubscription.getValidFrom() == null) {
            stmt.bindNull(36);
          } else {
            stmt.bindString(36, _tmpSubscription.getValidFrom());
          }
          if (_tmpSubscription.getValidThrough() == null) {
            stmt.bindNull(37);
          } else {
            stmt.bindString(37, _tmpSubscription.getValidThrough());
          }
          // Price is bound as a double with no null check.
          stmt.bindDouble(38, _tmpSubscription.getPrice());
          if (_tmpSubscription.getCustomerNumber() == null) {
            stmt.bindNull(39);
          } else {
            stmt.bindLong(39, _tmpSubscription.getCustomerNumber());
          }
        } else {
          // A missing subscription writes NULL into all six of its columns. The reads map that
          // all-NULL pattern back to a null Subscription.
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
        }
      }
    };
    // The statement has no WHERE clause, so it changes the avatar on every row of user.
    this.__preparedStmtOfUpdateUserAvatar = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user SET avatar=?";
        return _query;
      }
    };
    // It has no WHERE clause, so every row gets the same notification value.
    this.__preparedStmtOfUpdateNotificationState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user SET is_notification_enabled=?";
        return _query;
      }
    };
    // It has no WHERE clause, so every row of user gets the same sync value.
    this.__preparedStmtOfUpdateSyncEnabled = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE user SET is_sync_enabled=?";
        return _query;
      }
    };
    // Removes every row of user in one statement.
    this.__preparedStmtOfRemoveAllUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user";
        return _query;
      }
    };
  }

  @Override
  public void insertUser(final UserEntity user) {
    // Room rejects this blocking call when it is made from within a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the entity, then runs the OR REPLACE insert inside the transaction just
      // begun.
      __insertionAdapterOfUserEntity.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUserAvatar(final String pictureUrl) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserAvatar.acquire();
    // The single placeholder sits at index 1, since SQLite numbers placeholders from 1.
    int _argIndex = 1;
    if (pictureUrl == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pictureUrl);
    }
    __db.beginTransaction();
    try {
      // The returned count of changed rows is dropped. On an empty table nothing changes and no
      // error is raised.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Each acquire must be matched by this release. Otherwise the shared statement stays marked
      // as in use, and later calls compile a fresh statement instead of reusing it.
      __preparedStmtOfUpdateUserAvatar.release(_stmt);
    }
  }

  @Override
  public void updateNotificationState(final int isActivated) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNotificationState.acquire();
    int _argIndex = 1;
    // The int is widened to long for bindLong, so every int value fits.
    _stmt.bindLong(_argIndex, isActivated);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNotificationState.release(_stmt);
    }
  }

  @Override
  public void updateSyncEnabled(final int isSyncEnabled) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncEnabled.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isSyncEnabled);
    __db.beginTransaction();
    try {
      // The update runs inside the transaction. A failure skips setTransactionSuccessful, and the
      // change is rolled back when endTransaction runs.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSyncEnabled.release(_stmt);
    }
  }

  @Override
  public void removeAllUser() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllUser.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete runs the DELETE, and its row count is not used. On an already empty
      // table it simply deletes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllUser.release(_stmt);
    }
  }

  @Override
  public LiveData<NeonessUser> getUser() {
    // LIMIT 1 keeps at most one row, so each key map below ends up with at most one user id.
    final String _sql = "SELECT * FROM user LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // All six link tables are listed along with user, so a change to any related list, and not
    // only to the user row, makes the LiveData re-run. The true argument runs each computation
    // inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"user_club","user_sport","user_profiling_goal","user_training_place","user_motivation","user_subscription_option","user"}, true, new Callable<NeonessUser>() {
      @Override
      public NeonessUser call() throws Exception {
        __db.beginTransaction();
        try {
          // The same cursor is walked twice: once to gather keys, then again from the start to
          // build the result. It is closed in the inner finally, before the transaction ends.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Every column index is looked up by name once per run. getColumnIndexOrThrow throws
            // if a name is absent, so a renamed column fails loudly instead of reading the wrong
            // data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfNeonessContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "neoness_contact_id");
            final int _cursorIndexOfNeonessContactUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "neoness_contact_user_id");
            final int _cursorIndexOfCustomerNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_number");
            final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
            final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
            final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
            final int _cursorIndexOfBirthDate = CursorUtil.getColumnIndexOrThrow(_cursor, "birth_date");
            final int _cursorIndexOfLandline = CursorUtil.getColumnIndexOrThrow(_cursor, "landline");
            final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
            final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
            final int _cursorIndexOfHashId = CursorUtil.getColumnIndexOrThrow(_cursor, "hash_id");
            final int _cursorIndexOfNumberOfTrainings = CursorUtil.getColumnIndexOrThrow(_cursor, "number_trainings_week");
            final int _cursorIndexOfBarCodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "bar_code_number");
            final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            final int _cursorIndexOfSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule");
            final int _cursorIndexOfIsNotificationEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_notification_enabled");
            final int _cursorIndexOfCanBookGroupCourses = CursorUtil.getColumnIndexOrThrow(_cursor, "can_book_group_courses");
            final int _cursorIndexOfIsCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "is_customer");
            final int _cursorIndexOfCovid19 = CursorUtil.getColumnIndexOrThrow(_cursor, "is_covid19");
            final int _cursorIndexOfIsSyncEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync_enabled");
            final int _cursorIndexOfUserStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfHasCustomisedProgramsAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "has_customized_programs_access");
            final int _cursorIndexOfHasFreeTraining = CursorUtil.getColumnIndexOrThrow(_cursor, "has_free_training");
            // From id to iconSize, the columns are the embedded ProfilingLevel that bind wrote
            // into positions 26 to 33. Their names are the bare ones listed in the insert.
            final int _cursorIndexOfLevelId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLevelName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfLevelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfLevelLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
            final int _cursorIndexOfLevelIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
            final int _cursorIndexOfLevelProfilingName = CursorUtil.getColumnIndexOrThrow(_cursor, "profilingName");
            final int _cursorIndexOfLevelIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "iconId");
            final int _cursorIndexOfLevelIconSize = CursorUtil.getColumnIndexOrThrow(_cursor, "iconSize");
            // From subscription_id to customerNumber, the columns are the embedded Subscription.
            // customerNumber is looked up separately from the user's customer_number.
            final int _cursorIndexOfSubscriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_id");
            final int _cursorIndexOfSubscriptionName = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_name");
            final int _cursorIndexOfValidFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "validFrom");
            final int _cursorIndexOfValidThrough = CursorUtil.getColumnIndexOrThrow(_cursor, "validThrough");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfCustomerNumber_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "customerNumber");
            // One map per relation, keyed by user id. Each value is the very list that the
            // matching fetch method appends to, and later the same list object is placed into the
            // result.
            final LongSparseArray<ArrayList<UserClubEntity>> _collectionClubs = new LongSparseArray<ArrayList<UserClubEntity>>();
            final LongSparseArray<ArrayList<UserSportEntity>> _collectionSports = new LongSparseArray<ArrayList<UserSportEntity>>();
            final LongSparseArray<ArrayList<UserProfilingGoalEntity>> _collectionProfilingGoals = new LongSparseArray<ArrayList<UserProfilingGoalEntity>>();
            final LongSparseArray<ArrayList<UserTrainingPlaceEntity>> _collectionTrainingPlaces = new LongSparseArray<ArrayList<UserTrainingPlaceEntity>>();
            final LongSparseArray<ArrayList<UserMotivationEntity>> _collectionMotivations = new LongSparseArray<ArrayList<UserMotivationEntity>>();
            final LongSparseArray<ArrayList<UserSubscriptionOptionEntity>> _collectionSubscriptionOptions = new LongSparseArray<ArrayList<UserSubscriptionOptionEntity>>();
            // First pass: for each row whose user_id is not NULL, every map gets a list for that
            // id. This tells the relation queries which ids to ask for. It also lets a user with
            // no related rows still receive an empty list rather than none.
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
                // Looking the key up before putting keeps an existing list when the same id
                // appears again, so entries are never reset. With LIMIT 1 this happens at most
                // once per map anyway.
                ArrayList<UserClubEntity> _tmpClubsCollection = _collectionClubs.get(_tmpKey);
                if (_tmpClubsCollection == null) {
                  _tmpClubsCollection = new ArrayList<UserClubEntity>();
                  _collectionClubs.put(_tmpKey, _tmpClubsCollection);
                }
              }
              // The same key registration is repeated for each of the six maps, so all six
              // relations are queried for exactly the same ids.
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
                ArrayList<UserSportEntity> _tmpSportsCollection = _collectionSports.get(_tmpKey_1);
                if (_tmpSportsCollection == null) {
                  _tmpSportsCollection = new ArrayList<UserSportEntity>();
                  _collectionSports.put(_tmpKey_1, _tmpSportsCollection);
                }
              }
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
                ArrayList<UserProfilingGoalEntity> _tmpProfilingGoalsCollection = _collectionProfilingGoals.get(_tmpKey_2);
                if (_tmpProfilingGoalsCollection == null) {
                  _tmpProfilingGoalsCollection = new ArrayList<UserProfilingGoalEntity>();
                  _collectionProfilingGoals.put(_tmpKey_2, _tmpProfilingGoalsCollection);
                }
              }
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_3 = _cursor.getLong(_cursorIndexOfId);
                ArrayList<UserTrainingPlaceEntity> _tmpTrainingPlacesCollection = _collectionTrainingPlaces.get(_tmpKey_3);
                if (_tmpTrainingPlacesCollection == null) {
                  _tmpTrainingPlacesCollection = new ArrayList<UserTrainingPlaceEntity>();
                  _collectionTrainingPlaces.put(_tmpKey_3, _tmpTrainingPlacesCollection);
                }
              }
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_4 = _cursor.getLong(_cursorIndexOfId);
                ArrayList<UserMotivationEntity> _tmpMotivationsCollection = _collectionMotivations.get(_tmpKey_4);
                if (_tmpMotivationsCollection == null) {
                  _tmpMotivationsCollection = new ArrayList<UserMotivationEntity>();
                  _collectionMotivations.put(_tmpKey_4, _tmpMotivationsCollection);
                }
              }
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_5 = _cursor.getLong(_cursorIndexOfId);
                ArrayList<UserSubscriptionOptionEntity> _tmpSubscriptionOptionsCollection = _collectionSubscriptionOptions.get(_tmpKey_5);
                if (_tmpSubscriptionOptionsCollection == null) {
                  _tmpSubscriptionOptionsCollection = new ArrayList<UserSubscriptionOptionEntity>();
                  _collectionSubscriptionOptions.put(_tmpKey_5, _tmpSubscriptionOptionsCollection);
                }
              }
            }
            // Rewinds to before the first row, so the moveToFirst below starts the second pass
            // from the top of the cursor.
            _cursor.moveToPosition(-1);
            // Each fetch runs IN queries for the keys in its map and appends matching rows to the
            // lists. All six run while the user cursor is still open and inside the same
            // transaction. An empty map makes a fetch return without querying.
            __fetchRelationshipuserClubAsfrElnobexNeonessDataDatabaseSchemeUserClubEntity(_collectionClubs);
            __fetchRelationshipuserSportAsfrElnobexNeonessDataDatabaseSchemeUserSportEntity(_collectionSports);
            __fetchRelationshipuserProfilingGoalAsfrElnobexNeonessDataDatabaseSchemeUserProfilingGoalEntity(_collectionProfilingGoals);
            __fetchRelationshipuserTrainingPlaceAsfrElnobexNeonessDataDatabaseSchemeUserTrainingPlaceEntity(_collectionTrainingPlaces);
            __fetchRelationshipuserMotivationAsfrElnobexNeonessDataDatabaseSchemeUserMotivationEntity(_collectionMotivations);
            __fetchRelationshipuserSubscriptionOptionAsfrElnobexNeonessDataDatabaseSchemeUserSubscriptionOptionEntity(_collectionSubscriptionOptions);
            final NeonessUser _result;
            // Only the first row is turned into a result. An empty table makes the whole emitted
            // value null, not a NeonessUser holding a null user.
            if(_cursor.moveToFirst()) {
              final UserEntity _tmpUser;
              // The embedded user is null only when every one of its columns is null
              if ( ! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfNeonessContactId) && _cursor.isNull(_cursorIndexOfNeonessContactUserId) && _cursor.isNull(_cursorIndexOfCustomerNumber) && _cursor.isNull(_cursorIndexOfFirstName) && _cursor.isNull(_cursorIndexOfLastName) && _cursor.isNull(_cursorIndexOfEmail) && _cursor.isNull(_cursorIndexOfBirthDate) && _cursor.isNull(_cursorIndexOfLandline) && _cursor.isNull(_cursorIndexOfMobile) && _cursor.isNull(_cursorIndexOfGender) && _cursor.isNull(_cursorIndexOfHashId) && _cursor.isNull(_cursorIndexOfNumberOfTrainings) && _cursor.isNull(_cursorIndexOfBarCodeNumber) && _cursor.isNull(_cursorIndexOfAvatar) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfSchedule) && _cursor.isNull(_cursorIndexOfIsNotificationEnabled) && _cursor.isNull(_cursorIndexOfCanBookGroupCourses) && _cursor.isNull(_cursorIndexOfIsCustomer) && _cursor.isNull(_cursorIndexOfCovid19) && _cursor.isNull(_cursorIndexOfIsSyncEnabled) && _cursor.isNull(_cursorIndexOfUserStatus) && _cursor.isNull(_cursorIndexOfHasCustomisedProgramsAccess) && _cursor.isNull(_cursorIndexOfHasFreeTraining) && _cursor.isNull(_cursorIndexOfLevelId) && _cursor.isNull(_cursorIndexOfLevelName) && _cursor.isNull(_cursorIndexOfLevelDescription) && _cursor.isNull(_cursorIndexOfLevelLevel) && _cursor.isNull(_cursorIndexOfLevelIcon) && _cursor.isNull(_cursorIndexOfLevelProfilingName) && _cursor.isNull(_cursorIndexOfLevelIconId) && _cursor.isNull(_cursorIndexOfLevelIconSize) && _cursor.isNull(_cursorIndexOfSubscriptionId) && _cursor.isNull(_cursorIndexOfSubscriptionName) && _cursor.isNull(_cursorIndexOfValidFrom) && _cursor.isNull(_cursorIndexOfValidThrough) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfCustomerNumber_1) ) ){
                // Nullable columns are tested with isNull before reading, so a NULL column yields
                // a null boxed value instead of whatever a primitive getter would return.
                final Integer _tmpCustomerNumber;
                if (_cursor.isNull(_cursorIndexOfCustomerNumber)) {
                  _tmpCustomerNumber = null;
                } else {
                  _tmpCustomerNumber = _cursor.getInt(_cursorIndexOfCustomerNumber);
                }
                final String _tmpFirstName;
                if (_cursor.isNull(_cursorIndexOfFirstName)) {
                  _tmpFirstName = null;
                } else {
                  _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
                }
                final String _tmpLastName;
                if (_cursor.isNull(_cursorIndexOfLastName)) {
                  _tmpLastName = null;
                } else {
                  _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
                }
                final String _tmpEmail;
                if (_cursor.isNull(_cursorIndexOfEmail)) {
                  _tmpEmail = null;
                } else {
                  _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
                }
                final String _tmpBirthDate;
                if (_cursor.isNull(_cursorIndexOfBirthDate)) {
                  _tmpBirthDate = null;
                } else {
                  _tmpBirthDate = _cursor.getString(_cursorIndexOfBirthDate);
                }
                final String _tmpLandline;
                if (_cursor.isNull(_cursorIndexOfLandline)) {
                  _tmpLandline = null;
                } else {
                  _tmpLandline = _cursor.getString(_cursorIndexOfLandline);
                }
                final String _tmpMobile;
                if (_cursor.isNull(_cursorIndexOfMobile)) {
                  _tmpMobile = null;
                } else {
                  _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
                }
                final String _tmpGender;
                if (_cursor.isNull(_cursorIndexOfGender)) {
                  _tmpGender = null;
                } else {
                  _tmpGender = _cursor.getString(_cursorIndexOfGender);
                }
                final String _tmpHashId;
                if (_cursor.isNull(_cursorIndexOfHashId)) {
                  _tmpHashId = null;
                } else {
                  _tmpHashId = _cursor.getString(_cursorIndexOfHashId);
                }
                final Integer _tmpNumberOfTrainings;
                if (_cursor.isNull(_cursorIndexOfNumberOfTrainings)) {
                  _tmpNumberOfTrainings = null;
                } else {
                  _tmpNumberOfTrainings = _cursor.getInt(_cursorIndexOfNumberOfTrainings);
                }
                final String _tmpBarCodeNumber;
                if (_cursor.isNull(_cursorIndexOfBarCodeNumber)) {
                  _tmpBarCodeNumber = null;
                } else {
                  _tmpBarCodeNumber = _cursor.getString(_cursorIndexOfBarCodeNumber);
                }
                final String _tmpAvatar;
                if (_cursor.isNull(_cursorIndexOfAvatar)) {
                  _tmpAvatar = null;
                } else {
                  _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
                }
                // The address is read as raw text, which may be null, and passed to the converter.
                // What a null or any given string turns into is up to the converter.
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfAddress)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getString(_cursorIndexOfAddress);
                }
                final Address _tmpAddress;
                _tmpAddress = __addressConverter.deserialize(_tmp);
                // schedule is read with getLong into a Long, matching the bindLong used on insert.
                final Long _tmpSchedule;
                if (_cursor.isNull(_cursorIndexOfSchedule)) {
                  _tmpSchedule = null;
                } else {
                  _tmpSchedule = _cursor.getLong(_cursorIndexOfSchedule);
                }
                // is_notification_enabled stays an Integer, mirroring how bind stores it without
                // mapping.
                final Integer _tmpIsNotificationEnabled;
                if (_cursor.isNull(_cursorIndexOfIsNotificationEnabled)) {
                  _tmpIsNotificationEnabled = null;
                } else {
                  _tmpIsNotificationEnabled = _cursor.getInt(_cursorIndexOfIsNotificationEnabled);
                }
                // Each stored flag is read as an Integer and then mapped: null stays null, 0
                // becomes false and any other value becomes true. For example, 1 reads as true, 0
                // as false and 2 also as true.
                final Integer _tmpCanBookGroupCourses;
                if (_cursor.isNull(_cursorIndexOfCanBookGroupCourses)) {
                  _tmpCanBookGroupCourses = null;
                } else {
                  _tmpCanBookGroupCourses = _cursor.getInt(_cursorIndexOfCanBookGroupCourses);
                }
                final Boolean _tmpCanBookGroupCourses_1;
                if (_tmpCanBookGroupCourses == null) {
                  _tmpCanBookGroupCourses_1 = null;
                } else {
                  _tmpCanBookGroupCourses_1 = _tmpCanBookGroupCourses != 0;
                }
                final Integer _tmpIsCustomer;
                if (_cursor.isNull(_cursorIndexOfIsCustomer)) {
                  _tmpIsCustomer = null;
                } else {
                  _tmpIsCustomer = _cursor.getInt(_cursorIndexOfIsCustomer);
                }
                final Boolean _tmpIsCustomer_1;
                if (_tmpIsCustomer == null) {
                  _tmpIsCustomer_1 = null;
                } else {
                  _tmpIsCustomer_1 = _tmpIsCustomer != 0;
                }
                final Integer _tmpCovid19;
                if (_cursor.isNull(_cursorIndexOfCovid19)) {
                  _tmpCovid19 = null;
                } else {
                  _tmpCovid19 = _cursor.getInt(_cursorIndexOfCovid19);
                }
                final Boolean _tmpCovid19_1;
                if (_tmpCovid19 == null) {
                  _tmpCovid19_1 = null;
                } else {
                  _tmpCovid19_1 = _tmpCovid19 != 0;
                }
                // is_sync_enabled, like the notification flag, is passed on as an Integer with no
                // Boolean mapping.
                final Integer _tmpIsSyncEnabled;
                if (_cursor.isNull(_cursorIndexOfIsSyncEnabled)) {
                  _tmpIsSyncEnabled = null;
                } else {
                  _tmpIsSyncEnabled = _cursor.getInt(_cursorIndexOfIsSyncEnabled);
                }
                final String _tmpUserStatus;
                if (_cursor.isNull(_cursorIndexOfUserStatus)) {
                  _tmpUserStatus = null;
                } else {
                  _tmpUserStatus = _cursor.getString(_cursorIndexOfUserStatus);
                }
                final Integer _tmpHasCustomisedProgramsAccess;
                if (_cursor.isNull(_cursorIndexOfHasCustomisedProgramsAccess)) {
                  _tmpHasCustomisedProgramsAccess = null;
                } else {
                  _tmpHasCustomisedProgramsAccess = _cursor.getInt(_cursorIndexOfHasCustomisedProgramsAccess);
                }
                final Boolean _tmpHasCustomisedProgramsAccess_1;
                if (_tmpHasCustomisedProgramsAccess == null) {
                  _tmpHasCustomisedProgramsAccess_1 = null;
                } else {
                  _tmpHasCustomisedProgramsAccess_1 = _tmpHasCustomisedProgramsAccess != 0;
                }
                final Integer _tmpHasFreeTraining;
                if (_cursor.isNull(_cursorIndexOfHasFreeTraining)) {
                  _tmpHasFreeTraining = null;
                } else {
                  _tmpHasFreeTraining = _cursor.getInt(_cursorIndexOfHasFreeTraining);
                }
                final Boolean _tmpHasFreeTraining_1;
                if (_tmpHasFreeTraining == null) {
                  _tmpHasFreeTraining_1 = null;
                } else {
                  _tmpHasFreeTraining_1 = _tmpHasFreeTraining != 0;
                }
                final ProfilingLevel _tmpLevel;
                // The level is rebuilt only when at least one of its eight columns is not NULL.
                // Because insert writes all eight as NULL for a missing level, that case reads
                // back as null.
                if ( ! (_cursor.isNull(_cursorIndexOfLevelId) && _cursor.isNull(_cursorIndexOfLevelName) && _cursor.isNull(_cursorIndexOfLevelDescription) && _cursor.isNull(_cursorIndexOfLevelLevel) && _cursor.isNull(_cursorIndexOfLevelIcon) && _cursor.isNull(_cursorIndexOfLevelProfilingName) && _cursor.isNull(_cursorIndexOfLevelIconId ) && _cursor.isNull(_cursorIndexOfLevelIconSize) ) ){
                  final int _tmpId;
                  // id and level are held in plain int locals with no null check. Only the other
                  // six level fields keep a null when their column is NULL.
                  _tmpId = _cursor.getInt(_cursorIndexOfLevelId);
                  final String _tmpName;
                  if (_cursor.isNull(_cursorIndexOfLevelName)) {
                    _tmpName = null;
                  } else {
                    _tmpName = _cursor.getString(_cursorIndexOfLevelName);
                  }
                  final String _tmpDescription;
                  if (_cursor.isNull(_cursorIndexOfLevelDescription)) {
                    _tmpDescription = null;
                  } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfLevelDescription);
                  }
                  final int _tmpLevel_1;
                  _tmpLevel_1 = _cursor.getInt(_cursorIndexOfLevelLevel);
                  final String _tmpIcon;
                  if (_cursor.isNull(_cursorIndexOfLevelIcon)) {
                    _tmpIcon = null;
                  } else {
                    _tmpIcon = _cursor.getString(_cursorIndexOfLevelIcon);
                  }
                  final String _tmpProfilingName;
                  if (_cursor.isNull(_cursorIndexOfLevelProfilingName)) {
                    _tmpProfilingName = null;
                  } else {
                    _tmpProfilingName = _cursor.getString(_cursorIndexOfLevelProfilingName);
                  }
                  final Integer _tmpIconId;
                  if (_cursor.isNull(_cursorIndexOfLevelIconId)) {
                    _tmpIconId = null;
                  } else {
                    _tmpIconId = _cursor.getInt(_cursorIndexOfLevelIconId);
                  }
                  final Integer _tmpIconSize;
                  if (_cursor.isNull(_cursorIndexOfLevelIconSize)) {
                    _tmpIconSize = null;
                  } else {
                    _tmpIconSize = _cursor.getInt(_cursorIndexOfLevelIconSize);
                  }
                  _tmpLevel = new ProfilingLevel(_tmpId,_tmpName,_tmpDescription,_tmpLevel_1,_tmpIcon,_tmpProfilingName,_tmpIconId,_tmpIconSize);
                }  else  {
                  _tmpLevel = null;
                }
                final Subscription _tmpSubscription;
                // The subscription is rebuilt only if one of its six columns is set, so an
                // all-NULL group reads back as a null Subscription, matching the insert.
                if ( ! (_cursor.isNull(_cursorIndexOfSubscriptionId) && _cursor.isNull(_cursorIndexOfSubscriptionName) && _cursor.isNull(_cursorIndexOfValidFrom) && _cursor.isNull(_cursorIndexOfValidThrough) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfCustomerNumber_1) ) ){
                  final int _tmpId_1;
                  // The subscription id is read into an int and the price into a double, neither
                  // checked for NULL. Name, dates and customer number keep nulls.
                  _tmpId_1 = _cursor.getInt(_cursorIndexOfSubscriptionId);
                  final String _tmpName_1;
                  if (_cursor.isNull(_cursorIndexOfSubscriptionName)) {
                    _tmpName_1 = null;
                  } else {
                    _tmpName_1 = _cursor.getString(_cursorIndexOfSubscriptionName);
                  }
                  final String _tmpValidFrom;
                  if (_cursor.isNull(_cursorIndexOfValidFrom)) {
                    _tmpValidFrom = null;
                  } else {
                    _tmpValidFrom = _cursor.getString(_cursorIndexOfValidFrom);
                  }
                  final String _tmpValidThrough;
                  if (_cursor.isNull(_cursorIndexOfValidThrough)) {
                    _tmpValidThrough = null;
                  } else {
                    _tmpValidThrough = _cursor.getString(_cursorIndexOfValidThrough);
                  }
                  final double _tmpPrice;
                  _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
                  final Integer _tmpCustomerNumber_1;
                  if (_cursor.isNull(_cursorIndexOfCustomerNumber_1)) {
                    _tmpCustomerNumber_1 = null;
                  } else {
                    _tmpCustomerNumber_1 = _cursor.getInt(_cursorIndexOfCustomerNumber_1);
                  }
                  _tmpSubscription = new Subscription(_tmpId_1,_tmpName_1,_tmpValidFrom,_tmpValidThrough,_tmpPrice,_tmpCustomerNumber_1);
                }  else  {
                  _tmpSubscription = null;
                }
                // The three leading ids are read straight into the constructor with getInt. The
                // argument order is not the column order: address, level, schedule and
                // subscription are interleaved before the flags, so a constructor change must be
                // mirrored here.
                _tmpUser = new UserEntity(_cursor.getInt(_cursorIndexOfId),_cursor.getInt(_cursorIndexOfNeonessContactId),_cursor.getInt(_cursorIndexOfNeonessContactUserId),_tmpCustomerNumber,_tmpFirstName,_tmpLastName,_tmpEmail,_tmpBirthDate,_tmpLandline,_tmpMobile,_tmpGender,_tmpHashId,_tmpNumberOfTrainings,_tmpBarCodeNumber,_tmpAvatar,_tmpAddress,_tmpLevel,_tmpSchedule,_tmpSubscription,_tmpIsNotificationEnabled,_tmpCanBookGroupCourses_1,_tmpIsCustomer_1,_tmpCovid19_1,_tmpIsSyncEnabled,_tmpUserStatus,_tmpHasCustomisedProgramsAccess_1,_tmpHasFreeTraining_1);
              }  else  {
                _tmpUser = null;
              }
              // Second pass for the relations: the list filled for this row's user id is taken
              // from its map. If user_id is NULL, no list was registered, so a new empty list is
              // used. Each list given to the result is therefore non-null.
              ArrayList<UserClubEntity> _tmpClubsCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_6 = _cursor.getLong(_cursorIndexOfId);
                _tmpClubsCollection_1 = _collectionClubs.get(_tmpKey_6);
              }
              if (_tmpClubsCollection_1 == null) {
                _tmpClubsCollection_1 = new ArrayList<UserClubEntity>();
              }
              // Sports follow the same lookup: the filled list when the id is known, otherwise a
              // fresh empty one.
              ArrayList<UserSportEntity> _tmpSportsCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_7 = _cursor.getLong(_cursorIndexOfId);
                _tmpSportsCollection_1 = _collectionSports.get(_tmpKey_7);
              }
              if (_tmpSportsCollection_1 == null) {
                _tmpSportsCollection_1 = new ArrayList<UserSportEntity>();
              }
              // Profiling goals take their list from their own map, keyed by the same user_id as
              // the other relations.
              ArrayList<UserProfilingGoalEntity> _tmpProfilingGoalsCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_8 = _cursor.getLong(_cursorIndexOfId);
                _tmpProfilingGoalsCollection_1 = _collectionProfilingGoals.get(_tmpKey_8);
              }
              if (_tmpProfilingGoalsCollection_1 == null) {
                _tmpProfilingGoalsCollection_1 = new ArrayList<UserProfilingGoalEntity>();
              }
              // Training places are resolved in the same way. A user with no training-place rows
              // gets the empty list registered in the first pass.
              ArrayList<UserTrainingPlaceEntity> _tmpTrainingPlacesCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_9 = _cursor.getLong(_cursorIndexOfId);
                _tmpTrainingPlacesCollection_1 = _collectionTrainingPlaces.get(_tmpKey_9);
              }
              if (_tmpTrainingPlacesCollection_1 == null) {
                _tmpTrainingPlacesCollection_1 = new ArrayList<UserTrainingPlaceEntity>();
              }
              // Motivations come from their own map, with the same fallback to a new empty list.
              ArrayList<UserMotivationEntity> _tmpMotivationsCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_10 = _cursor.getLong(_cursorIndexOfId);
                _tmpMotivationsCollection_1 = _collectionMotivations.get(_tmpKey_10);
              }
              if (_tmpMotivationsCollection_1 == null) {
                _tmpMotivationsCollection_1 = new ArrayList<UserMotivationEntity>();
              }
              // Subscription options are the last relation, handled like the others.
              ArrayList<UserSubscriptionOptionEntity> _tmpSubscriptionOptionsCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _tmpKey_11 = _cursor.getLong(_cursorIndexOfId);
                _tmpSubscriptionOptionsCollection_1 = _collectionSubscriptionOptions.get(_tmpKey_11);
              }
              if (_tmpSubscriptionOptionsCollection_1 == null) {
                _tmpSubscriptionOptionsCollection_1 = new ArrayList<UserSubscriptionOptionEntity>();
              }
              // The result is filled through setters after construction. setUser receives null
              // only when every user column in the row is NULL.
              _result = new NeonessUser();
              _result.setUser(_tmpUser);
              _result.setClubs(_tmpClubsCollection_1);
              _result.setSports(_tmpSportsCollection_1);
              _result.setProfilingGoals(_tmpProfilingGoalsCollection_1);
              _result.setTrainingPlaces(_tmpTrainingPlacesCollection_1);
              _result.setMotivations(_tmpMotivationsCollection_1);
              _result.setSubscriptionOptions(_tmpSubscriptionOptionsCollection_1);
            } else {
              _result = null;
            }
            // Reached only after the result is fully built. Any exception above skips it, and the
            // transaction is ended without success.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          // Always runs, even after an exception, so the transaction opened by this call is closed
          // on every path.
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
  public UserEntity getUserEntity() {
    final String _sql = "SELECT * FROM user LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room rejects this blocking read when it is called from within a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The cursor is opened inside the transaction. It is closed and the query released before
      // endTransaction runs.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // The index lookups are the same as in getUser, so the two reads stay consistent when a
        // column is renamed. A missing name throws here too.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
        final int _cursorIndexOfNeonessContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "neoness_contact_id");
        final int _cursorIndexOfNeonessContactUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "neoness_contact_user_id");
        final int _cursorIndexOfCustomerNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_number");
        final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
        final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
        final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
        final int _cursorIndexOfBirthDate = CursorUtil.getColumnIndexOrThrow(_cursor, "birth_date");
        final int _cursorIndexOfLandline = CursorUtil.getColumnIndexOrThrow(_cursor, "landline");
        final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
        final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
        final int _cursorIndexOfHashId = CursorUtil.getColumnIndexOrThrow(_cursor, "hash_id");
        final int _cursorIndexOfNumberOfTrainings = CursorUtil.getColumnIndexOrThrow(_cursor, "number_trainings_week");
        final int _cursorIndexOfBarCodeNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "bar_code_number");
        final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
        final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
        final int _cursorIndexOfSchedule = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule");
        final int _cursorIndexOfIsNotificationEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_notification_enabled");
        final int _cursorIndexOfCanBookGroupCourses = CursorUtil.getColumnIndexOrThrow(_cursor, "can_book_group_courses");
        final int _cursorIndexOfIsCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "is_customer");
        final int _cursorIndexOfCovid19 = CursorUtil.getColumnIndexOrThrow(_cursor, "is_covid19");
        final int _cursorIndexOfIsSyncEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "is_sync_enabled");
        final int _cursorIndexOfUserStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
        final int _cursorIndexOfHasCustomisedProgramsAccess = CursorUtil.getColumnIndexOrThrow(_cursor, "has_customized_programs_access");
        final int _cursorIndexOfHasFreeTraining = CursorUtil.getColumnIndexOrThrow(_cursor, "has_free_training");
        final int _cursorIndexOfLevelId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfLevelName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfLevelDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfLevelLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
        final int _cursorIndexOfLevelIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
        final int _cursorIndexOfLevelProfilingName = CursorUtil.getColumnIndexOrThrow(_cursor, "profilingName");
        final int _cursorIndexOfLevelIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "iconId");
        final int _cursorIndexOfLevelIconSize = CursorUtil.getColumnIndexOrThrow(_cursor, "iconSize");
        final int _cursorIndexOfSubscriptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_id");
        final int _cursorIndexOfSubscriptionName = CursorUtil.getColumnIndexOrThrow(_cursor, "subscription_name");
        final int _cursorIndexOfValidFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "validFrom");
        final int _cursorIndexOfValidThrough = CursorUtil.getColumnIndexOrThrow(_cursor, "validThrough");
        final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
        final int _cursorIndexOfCustomerNumber_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "customerNumber");
        final UserEntity _result;
        // Unlike getUser, this read has no all-columns-NULL test on the user itself: any returned
        // row becomes a UserEntity.
        if(_cursor.moveToFirst()) {
          final Integer _tmpCustomerNumber;
          if (_cursor.isNull(_cursorIndexOfCustomerNumber)) {
            _tmpCustomerNumber = null;
          } else {
            _tmpCustomerNumber = _cursor.getInt(_cursorIndexOfCustomerNumber);
          }
          final String _tmpFirstName;
          if (_cursor.isNull(_cursorIndexOfFirstName)) {
            _tmpFirstName = null;
          } else {
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
          }
          final String _tmpLastName;
          if (_cursor.isNull(_cursorIndexOfLastName)) {
            _tmpLastName = null;
          } else {
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
          }
          final String _tmpEmail;
          if (_cursor.isNull(_cursorIndexOfEmail)) {
            _tmpEmail = null;
          } else {
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
          }
          final String _tmpBirthDate;
          if (_cursor.isNull(_cursorIndexOfBirthDate)) {
            _tmpBirthDate = null;
          } else {
            _tmpBirthDate = _cursor.getString(_cursorIndexOfBirthDate);
          }
          final String _tmpLandline;
          if (_cursor.isNull(_cursorIndexOfLandline)) {
            _tmpLandline = null;
          } else {
            _tmpLandline = _cursor.getString(_cursorIndexOfLandline);
          }
          final String _tmpMobile;
          if (_cursor.isNull(_cursorIndexOfMobile)) {
            _tmpMobile = null;
          } else {
            _tmpMobile = _cursor.getString(_cursorIndexOfMobile);
          }
          final String _tmpGender;
          if (_cursor.isNull(_cursorIndexOfGender)) {
            _tmpGender = null;
          } else {
            _tmpGender = _cursor.getString(_cursorIndexOfGender);
          }
          final String _tmpHashId;
          if (_cursor.isNull(_cursorIndexOfHashId)) {
            _tmpHashId = null;
          } else {
            _tmpHashId = _cursor.getString(_cursorIndexOfHashId);
          }
          final Integer _tmpNumberOfTrainings;
          if (_cursor.isNull(_cursorIndexOfNumberOfTrainings)) {
            _tmpNumberOfTrainings = null;
          } else {
            _tmpNumberOfTrainings = _cursor.getInt(_cursorIndexOfNumberOfTrainings);
          }
          final String _tmpBarCodeNumber;
          if (_cursor.isNull(_cursorIndexOfBarCodeNumber)) {
            _tmpBarCodeNumber = null;
          } else {
            _tmpBarCodeNumber = _cursor.getString(_cursorIndexOfBarCodeNumber);
          }
          final String _tmpAvatar;
          if (_cursor.isNull(_cursorIndexOfAvatar)) {
            _tmpAvatar = null;
          } else {
            _tmpAvatar = _cursor.getString(_cursorIndexOfAvatar);
          }
          // The address goes through the converter's deserialize just as in getUser. A NULL column
          // is passed in as a null string.
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfAddress)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfAddress);
          }
          final Address _tmpAddress;
          _tmpAddress = __addressConverter.deserialize(_tmp);
          final Long _tmpSchedule;
          if (_cursor.isNull(_cursorIndexOfSchedule)) {
            _tmpSchedule = null;
          } else {
            _tmpSchedule = _cursor.getLong(_cursorIndexOfSchedule);
          }
          final Integer _tmpIsNotificationEnabled;
          if (_cursor.isNull(_cursorIndexOfIsNotificationEnabled)) {
            _tmpIsNotificationEnabled = null;
          } else {
            _tmpIsNotificationEnabled = _cursor.getInt(_cursorIndexOfIsNotificationEnabled);
          }
          // Flags are mapped as in getUser: NULL gives null, 0 gives false and any other integer
          // gives true.
          final Integer _tmpCanBookGroupCourses;
          if (_cursor.isNull(_cursorIndexOfCanBookGroupCourses)) {
            _tmpCanBookGroupCourses = null;
          } else {
            _tmpCanBookGroupCourses = _cursor.getInt(_cursorIndexOfCanBookGroupCourses);
          }
          final Boolean _tmpCanBookGroupCourses_1;
          if (_tmpCanBookGroupCourses == null) {
            _tmpCanBookGroupCourses_1 = null;
          } else {
            _tmpCanBookGroupCourses_1 = _tmpCanBookGroupCourses != 0;
          }
          final Integer _tmpIsCustomer;
          if (_cursor.isNull(_cursorIndexOfIsCustomer)) {
            _tmpIsCustomer = null;
          } else {
            _tmpIsCustomer = _cursor.getInt(_cursorIndexOfIsCustomer);
          }
          final Boolean _tmpIsCustomer_1;
          if (_tmpIsCustomer == null) {
            _tmpIsCustomer_1 = null;
          } else {
            _tmpIsCustomer_1 = _tmpIsCustomer != 0;
          }
          final Integer _tmpCovid19;
          if (_cursor.isNull(_cursorIndexOfCovid19)) {
            _tmpCovid19 = null;
          } else {
            _tmpCovid19 = _cursor.getInt(_cursorIndexOfCovid19);
          }
          final Boolean _tmpCovid19_1;
          if (_tmpCovid19 == null) {
            _tmpCovid19_1 = null;
          } else {
            _tmpCovid19_1 = _tmpCovid19 != 0;
          }
          final Integer _tmpIsSyncEnabled;
          if (_cursor.isNull(_cursorIndexOfIsSyncEnabled)) {
            _tmpIsSyncEnabled = null;
          } else {
            _tmpIsSyncEnabled = _cursor.getInt(_cursorIndexOfIsSyncEnabled);
          }
          final String _tmpUserStatus;
          if (_cursor.isNull(_cursorIndexOfUserStatus)) {
            _tmpUserStatus = null;
          } else {
            _tmpUserStatus = _cursor.getString(_cursorIndexOfUserStatus);
          }
          final Integer _tmpHasCustomisedProgramsAccess;
          if (_cursor.isNull(_cursorIndexOfHasCustomisedProgramsAccess)) {
            _tmpHasCustomisedProgramsAccess = null;
          } else {
            _tmpHasCustomisedProgramsAccess = _cursor.getInt(_cursorIndexOfHasCustomisedProgramsAccess);
          }
          final Boolean _tmpHasCustomisedProgramsAccess_1;
          if (_tmpHasCustomisedProgramsAccess == null) {
            _tmpHasCustomisedProgramsAccess_1 = null;
          } else {
            _tmpHasCustomisedProgramsAccess_1 = _tmpHasCustomisedProgramsAccess != 0;
          }
          final Integer _tmpHasFreeTraining;
          if (_cursor.isNull(_cursorIndexOfHasFreeTraining)) {
            _tmpHasFreeTraining = null;
          } else {
            _tmpHasFreeTraining = _cursor.getInt(_cursorIndexOfHasFreeTraining);
          }
          final Boolean _tmpHasFreeTraining_1;
          if (_tmpHasFreeTraining == null) {
            _tmpHasFreeTraining_1 = null;
          } else {
            _tmpHasFreeTraining_1 = _tmpHasFreeTraining != 0;
          }
          final ProfilingLevel _tmpLevel;
          // The level is null only when all eight level columns are NULL, which is the state
          // insert leaves for a missing level.
          if ( ! (_cursor.isNull(_cursorIndexOfLevelId) && _cursor.isNull(_cursorIndexOfLevelName) && _cursor.isNull(_cursorIndexOfLevelDescription) && _cursor.isNull(_cursorIndexOfLevelLevel) && _cursor.isNull(_cursorIndexOfLevelIcon) && _cursor.isNull(_cursorIndexOfLevelProfilingName) && _cursor.isNull(_cursorIndexOfLevelIconId ) && _cursor.isNull(_cursorIndexOfLevelIconSize) ) ){
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfLevelId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfLevelName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfLevelName);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfLevelDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfLevelDescription);
            }
            final int _tmpLevel_1;
            _tmpLevel_1 = _cursor.getInt(_cursorIndexOfLevelLevel);
            final String _tmpIcon;
            if (_cursor.isNull(_cursorIndexOfLevelIcon)) {
              _tmpIcon = null;
            } else {
              _tmpIcon = _cursor.getString(_cursorIndexOfLevelIcon);
            }
            final String _tmpProfilingName;
            if (_cursor.isNull(_cursorIndexOfLevelProfilingName)) {
              _tmpProfilingName = null;
            } else {
              _tmpProfilingName = _cursor.getString(_cursorIndexOfLevelProfilingName);
            }
            final Integer _tmpIconId;
            if (_cursor.isNull(_cursorIndexOfLevelIconId)) {
              _tmpIconId = null;
            } else {
              _tmpIconId = _cursor.getInt(_cursorIndexOfLevelIconId);
            }
            final Integer _tmpIconSize;
            if (_cursor.isNull(_cursorIndexOfLevelIconSize)) {
              _tmpIconSize = null;
            } else {
              _tmpIconSize = _cursor.getInt(_cursorIndexOfLevelIconSize);
            }
            _tmpLevel = new ProfilingLevel(_tmpId,_tmpName,_tmpDescription,_tmpLevel_1,_tmpIcon,_tmpProfilingName,_tmpIconId,_tmpIconSize);
          }  else  {
            _tmpLevel = null;
          }
          final Subscription _tmpSubscription;
          // The subscription is null only when its six columns are all NULL. Otherwise its id and
          // price are read with no null check.
          if ( ! (_cursor.isNull(_cursorIndexOfSubscriptionId) && _cursor.isNull(_cursorIndexOfSubscriptionName) && _cursor.isNull(_cursorIndexOfValidFrom) && _cursor.isNull(_cursorIndexOfValidThrough) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfCustomerNumber_1) ) ){
            final int _tmpId_1;
            _tmpId_1 = _cursor.getInt(_cursorIndexOfSubscriptionId);
            final String _tmpName_1;
            if (_cursor.isNull(_cursorIndexOfSubscriptionName)) {
              _tmpName_1 = null;
            } else {
              _tmpName_1 = _cursor.getString(_cursorIndexOfSubscriptionName);
            }
            final String _tmpValidFrom;
            if (_cursor.isNull(_cursorIndexOfValidFrom)) {
              _tmpValidFrom = null;
            } else {
              _tmpValidFrom = _cursor.getString(_cursorIndexOfValidFrom);
            }
            final String _tmpValidThrough;
            if (_cursor.isNull(_cursorIndexOfValidThrough)) {
              _tmpValidThrough = null;
            } else {
              _tmpValidThrough = _cursor.getString(_cursorIndexOfValidThrough);
            }
            final double _tmpPrice;
            _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
            final Integer _tmpCustomerNumber_1;
            if (_cursor.isNull(_cursorIndexOfCustomerNumber_1)) {
              _tmpCustomerNumber_1 = null;
            } else {
              _tmpCustomerNumber_1 = _cursor.getInt(_cursorIndexOfCustomerNumber_1);
            }
            _tmpSubscription = new Subscription(_tmpId_1,_tmpName_1,_tmpValidFrom,_tmpValidThrough,_tmpPrice,_tmpCustomerNumber_1);
          }  else  {
            _tmpSubscription = null;
          }
          // Argument order matches the constructor call in getUser: address, level, schedule and
          // subscription come before the flags.
          _result = new UserEntity(_cursor.getInt(_cursorIndexOfId),_cursor.getInt(_cursorIndexOfNeonessContactId),_cursor.getInt(_cursorIndexOfNeonessContactUserId),_tmpCustomerNumber,_tmpFirstName,_tmpLastName,_tmpEmail,_tmpBirthDate,_tmpLandline,_tmpMobile,_tmpGender,_tmpHashId,_tmpNumberOfTrainings,_tmpBarCodeNumber,_tmpAvatar,_tmpAddress,_tmpLevel,_tmpSchedule,_tmpSubscription,_tmpIsNotificationEnabled,_tmpCanBookGroupCourses_1,_tmpIsCustomer_1,_tmpCovid19_1,_tmpIsSyncEnabled,_tmpUserStatus,_tmpHasCustomisedProgramsAccess_1,_tmpHasFreeTraining_1);
        } else {
          _result = null;
        }
        // Committed only after the entity is built. An exception during mapping leaves the
        // transaction unsuccessful, and endTransaction then ends it that way.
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
   * Fills each list in _map with the user_club rows whose user_id equals that list's key. Keys
   * become bound parameters of an IN clause. When there are more keys than Room's bind-parameter
   * limit, the map is cut into chunks and this method calls itself once per chunk. The chunk maps
   * hold the same list objects, so rows added for a chunk land in the caller's map.
   */
  private void __fetchRelationshipuserClubAsfrElnobexNeonessDataDatabaseSchemeUserClubEntity(
      final LongSparseArray<ArrayList<UserClubEntity>> _map) {
    // With no keys there is nothing to look up, so no query is built or run.
    if (_map.isEmpty()) {
      return;
    }
    // Batching example: with a limit of 999 and 2,000 keys, chunks of 999, 999 and 2 are each
    // passed to a recursive call. Each chunk is at most the limit, so the recursive call goes
    // straight to the query.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<UserClubEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<UserClubEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The same list object is copied into the chunk, not a new list, which is why the caller's
        // lists receive the rows.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is sent right away and a new map started, so no single query binds more
        // parameters than the limit.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipuserClubAsfrElnobexNeonessDataDatabaseSchemeUserClubEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<UserClubEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the remainder. When the key count is an exact multiple of the limit, _tmpIndex is 0
      // here and no empty call is made.
      if (_tmpIndex > 0) {
        __fetchRelationshipuserClubAsfrElnobexNeonessDataDatabaseSchemeUserClubEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects user_id and roomId followed by the club columns. The fixed indices below depend on
    // this exact order.
    _stringBuilder.append("SELECT `user_id`,`roomId`,`club_id`,`name`,`address`,`city`,`zipCode`,`is_main` FROM `user_club` WHERE `user_id` IN (");
    final int _inputSize = _map.size();
    // Adds one ? per key after IN. _argCount equals the key count because the query has no other
    // parameters.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's own order, ascending for LongSparseArray, starting at parameter
    // 1.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // This query opens no transaction of its own. When called from getUser it runs inside the
    // transaction opened by call().
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The key column is found by name, and if it is absent the method returns without adding
      // anything.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "user_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // The remaining indices are fixed positions from the SELECT list: user_id at 0, roomId at 1,
      // then club id, name, address, city, zipCode and is_main at 2 to 7. Reordering the SELECT
      // means renumbering these.
      final int _cursorIndexOfRoomId = 1;
      final int _cursorIndexOfId = 2;
      final int _cursorIndexOfName = 3;
      final int _cursorIndexOfAddress = 4;
      final int _cursorIndexOfCity = 5;
      final int _cursorIndexOfZipCode = 6;
      final int _cursorIndexOfIsMain = 7;
      while (_cursor.moveToNext()) {
        // A row with a NULL user_id cannot be matched to any key and is skipped.
        if (_cursor.isNull(_itemKeyIndex)) {
          continue;
        }
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // A row whose user_id is not among the requested keys gets no list and is ignored.
        ArrayList<UserClubEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final UserClubEntity _item_1;
          final ClubEntity _tmpClub;
          // The club is null only when all six of its columns are NULL. If any of them is set, a
          // ClubEntity is built with nulls for the missing text fields.
          if ( ! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfAddress) && _cursor.isNull(_cursorIndexOfCity) && _cursor.isNull(_cursorIndexOfZipCode) && _cursor.isNull(_cursorIndexOfIsMain) ) ){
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
            // is_main is read with getInt, with no null check, and passed to the club converter's
            // serialize, which returns the boolean stored in the ClubEntity.
            _tmp = _cursor.getInt(_cursorIndexOfIsMain);
            _tmpIsMain = __clubConverter.serialize(_tmp);
            _tmpClub = new ClubEntity(_tmpId,_tmpName,_tmpAddress,_tmpCity,_tmpZipCode,_tmpIsMain);
          }  else  {
            _tmpClub = null;
          }
          // The link entity takes the user id from column 0, which is user_id in this SELECT, plus
          // the club. roomId is set afterwards through its setter.
          _item_1 = new UserClubEntity(_cursor.getInt(0),_tmpClub);
          _item_1.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
          // The row is appended to the list held in the map, so any NeonessUser holding that list
          // sees it.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed on every exit, including the early return when user_id is missing and
      // any exception.
      _cursor.close();
    }
  }

  /**
   * Same chunking and IN-query scheme as the club fetch, applied to user_sport. Each row becomes a
   * UserSportEntity holding a SportEntity, which can itself hold a CategoryEntity built from four
   * of the same row's columns.
   */
  private void __fetchRelationshipuserSportAsfrElnobexNeonessDataDatabaseSchemeUserSportEntity(
      final LongSparseArray<ArrayList<UserSportEntity>> _map) {
    // An empty key map means no sport lookup is needed.
    if (_map.isEmpty()) {
      return;
    }
    // Oversized key sets are split into chunks no larger than the limit. Each chunk goes through a
    // recursive call that still shares the caller's list objects.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<UserSportEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<UserSportEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipuserSportAsfrElnobexNeonessDataDatabaseSchemeUserSportEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<UserSportEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // The final partial chunk is sent here. An exact multiple of the limit leaves nothing to
      // send.
      if (_tmpIndex > 0) {
        __fetchRelationshipuserSportAsfrElnobexNeonessDataDatabaseSchemeUserSportEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Fourteen columns in a fixed order: user_id, roomId, the sport fields, then the four category
    // fields. The numeric indices below rely on it.
    _stringBuilder.append("SELECT `user_id`,`roomId`,`id`,`name`,`image_inactive`,`image_active`,`sport_image_inactive_id`,`sport_image_inactive_size`,`sport_image_active_media_id`,`sport_image_active_media_size`,`category_id`,`category_name`,`category_color`,`category_color_int` FROM `user_sport` WHERE `user_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Every key in the map, or in this chunk, is bound as one IN parameter, starting at index 1.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the user_id column is not found, nothing is added to any list.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "user_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions 1 to 13 follow the SELECT order. The category fields occupy 10 to 13.
      final int _cursorIndexOfRoomId = 1;
      final int _cursorIndexOfId = 2;
      final int _cursorIndexOfName = 3;
      final int _cursorIndexOfImageInactive = 4;
      final int _cursorIndexOfImageActive = 5;
      final int _cursorIndexOfImageInactiveId = 6;
      final int _cursorIndexOfImageInactiveSize = 7;
      final int _cursorIndexOfImageActiveId = 8;
      final int _cursorIndexOfImageActiveSize = 9;
      final int _cursorIndexOfCategoryId = 10;
      final int _cursorIndexOfCategoryName = 11;
      final int _cursorIndexOfCategoryColor = 12;
      final int _cursorIndexOfCategoryColorInt = 13;
      while (_cursor.moveToNext()) {
        // Sport rows without a user_id are skipped, since they cannot be matched to a list.
        if (_cursor.isNull(_itemKeyIndex)) {
          continue;
        }
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // A sport row whose user_id was not requested has no list and is dropped.
        ArrayList<UserSportEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final UserSportEntity _item_1;
          final SportEntity _tmpSport;
          // The sport is null only when all twelve of its columns, category ones included, are
          // NULL. A row with only a category still yields a SportEntity.
          if ( ! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfImageInactive) && _cursor.isNull(_cursorIndexOfImageActive) && _cursor.isNull(_cursorIndexOfImageInactiveId) && _cursor.isNull(_cursorIndexOfImageInactiveSize) && _cursor.isNull(_cursorIndexOfImageActiveId ) && _cursor.isNull(_cursorIndexOfImageActiveSize) && _cursor.isNull(_cursorIndexOfCategoryId) && _cursor.isNull(_cursorIndexOfCategoryName) && _cursor.isNull(_cursorIndexOfCategoryColor) && _cursor.isNull(_cursorIndexOfCategoryColorInt) ) ){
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
            final Integer _tmpImageActiveId;
            if (_cursor.isNull(_cursorIndexOfImageActiveId)) {
              _tmpImageActiveId = null;
            } else {
              _tmpImageActiveId = _cursor.getInt(_cursorIndexOfImageActiveId);
            }
            final Integer _tmpImageActiveSize;
            if (_cursor.isNull(_cursorIndexOfImageActiveSize)) {
              _tmpImageActiveSize = null;
            } else {
              _tmpImageActiveSize = _cursor.getInt(_cursorIndexOfImageActiveSize);
            }
            final CategoryEntity _tmpCategory;
            // The nested category is null when its four columns are NULL. Otherwise its id and
            // colour int are read as plain ints, with no null check.
            if ( ! (_cursor.isNull(_cursorIndexOfCategoryId) && _cursor.isNull(_cursorIndexOfCategoryName) && _cursor.isNull(_cursorIndexOfCategoryColor) && _cursor.isNull(_cursorIndexOfCategoryColorInt) ) ){
              final int _tmpId_1;
              _tmpId_1 = _cursor.getInt(_cursorIndexOfCategoryId);
              final String _tmpName_1;
              if (_cursor.isNull(_cursorIndexOfCategoryName)) {
                _tmpName_1 = null;
              } else {
                _tmpName_1 = _cursor.getString(_cursorIndexOfCategoryName);
              }
              final String _tmpColor;
              if (_cursor.isNull(_cursorIndexOfCategoryColor)) {
                _tmpColor = null;
              } else {
                _tmpColor = _cursor.getString(_cursorIndexOfCategoryColor);
              }
              final int _tmpColorInt;
              _tmpColorInt = _cursor.getInt(_cursorIndexOfCategoryColorInt);
              _tmpCategory = new CategoryEntity(_tmpId_1,_tmpName_1,_tmpColor,_tmpColorInt);
            }  else  {
              _tmpCategory = null;
            }
            _tmpSport = new SportEntity(_tmpId,_tmpName,_tmpImageInactive,_tmpImageActive,_tmpImageInactiveId,_tmpImageInactiveSize,_tmpImageActiveId,_tmpImageActiveSize,_tmpCategory);
          }  else  {
            _tmpSport = null;
          }
          // The user id comes from column 0 and roomId through the setter, as in the club fetch.
          _item_1 = new UserSportEntity(_cursor.getInt(0),_tmpSport);
          _item_1.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closing in finally covers the early return on a missing key column as well as exceptions.
      _cursor.close();
    }
  }

  /**
   * Fetches user_profiling_goal rows for the keys in _map, in chunks if needed, and appends
   * UserProfilingGoalEntity objects to the list for each key. Its structure matches the other
   * relation fetches.
   */
  private void __fetchRelationshipuserProfilingGoalAsfrElnobexNeonessDataDatabaseSchemeUserProfilingGoalEntity(
      final LongSparseArray<ArrayList<UserProfilingGoalEntity>> _map) {
    // No keys, no query: the lists stay as they were.
    if (_map.isEmpty()) {
      return;
    }
    // Splits the keys into chunks no larger than the limit and handles each chunk with a recursive
    // call.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<UserProfilingGoalEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<UserProfilingGoalEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipuserProfilingGoalAsfrElnobexNeonessDataDatabaseSchemeUserProfilingGoalEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<UserProfilingGoalEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes a non-empty remainder after the loop.
      if (_tmpIndex > 0) {
        __fetchRelationshipuserProfilingGoalAsfrElnobexNeonessDataDatabaseSchemeUserProfilingGoalEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Ten columns: user_id, roomId and eight goal fields. The goal image columns carry a goal_
    // prefix, unlike the training place table.
    _stringBuilder.append("SELECT `user_id`,`roomId`,`id`,`name`,`image_inactive`,`image_active`,`goal_image_inactive_id`,`goal_image_inactive_size`,`goal_image_active_media_id`,`goal_image_active_media_size` FROM `user_profiling_goal` WHERE `user_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound one per placeholder, matching the count appended to the IN list.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The method returns quietly if user_id is missing from the result.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "user_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Goal fields sit at fixed indices 2 to 9, after user_id at 0 and roomId at 1.
      final int _cursorIndexOfRoomId = 1;
      final int _cursorIndexOfId = 2;
      final int _cursorIndexOfName = 3;
      final int _cursorIndexOfImageInactive = 4;
      final int _cursorIndexOfImageActive = 5;
      final int _cursorIndexOfImageInactiveId = 6;
      final int _cursorIndexOfImageInactiveSize = 7;
      final int _cursorIndexOfImageActiveId = 8;
      final int _cursorIndexOfImageActiveSize = 9;
      while (_cursor.moveToNext()) {
        // Rows without a user_id are skipped.
        if (_cursor.isNull(_itemKeyIndex)) {
          continue;
        }
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // The target list is looked up by key. Unknown keys yield null, and their rows are
        // ignored.
        ArrayList<UserProfilingGoalEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final UserProfilingGoalEntity _item_1;
          final ProfilingGoalEntity _tmpGoal;
          // The goal is null when all eight goal columns are NULL. Otherwise the id is read as an
          // int and the rest keep their nulls.
          if ( ! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfImageInactive) && _cursor.isNull(_cursorIndexOfImageActive) && _cursor.isNull(_cursorIndexOfImageInactiveId) && _cursor.isNull(_cursorIndexOfImageInactiveSize) && _cursor.isNull(_cursorIndexOfImageActiveId ) && _cursor.isNull(_cursorIndexOfImageActiveSize) ) ){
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
            final Integer _tmpImageActiveId;
            if (_cursor.isNull(_cursorIndexOfImageActiveId)) {
              _tmpImageActiveId = null;
            } else {
              _tmpImageActiveId = _cursor.getInt(_cursorIndexOfImageActiveId);
            }
            final Integer _tmpImageActiveSize;
            if (_cursor.isNull(_cursorIndexOfImageActiveSize)) {
              _tmpImageActiveSize = null;
            } else {
              _tmpImageActiveSize = _cursor.getInt(_cursorIndexOfImageActiveSize);
            }
            _tmpGoal = new ProfilingGoalEntity(_tmpId,_tmpName,_tmpImageInactive,_tmpImageActive,_tmpImageInactiveId,_tmpImageInactiveSize,_tmpImageActiveId,_tmpImageActiveSize);
          }  else  {
            _tmpGoal = null;
          }
          // The link entity takes the user id from column 0 and the goal. roomId is applied
          // afterwards.
          _item_1 = new UserProfilingGoalEntity(_cursor.getInt(0),_tmpGoal);
          _item_1.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is always closed, whether the loop finishes, returns early or throws.
      _cursor.close();
    }
  }

  /**
   * Fetches user_training_place rows for the keys in _map and appends UserTrainingPlaceEntity
   * objects to each key's list. It uses the same chunking and fixed-column layout as the goal
   * fetch.
   */
  private void __fetchRelationshipuserTrainingPlaceAsfrElnobexNeonessDataDatabaseSchemeUserTrainingPlaceEntity(
      final LongSparseArray<ArrayList<UserTrainingPlaceEntity>> _map) {
    // An empty map returns at once, without touching the database.
    if (_map.isEmpty()) {
      return;
    }
    // Key sets above the limit are processed chunk by chunk, each chunk sharing the caller's
    // lists.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<UserTrainingPlaceEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<UserTrainingPlaceEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipuserTrainingPlaceAsfrElnobexNeonessDataDatabaseSchemeUserTrainingPlaceEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<UserTrainingPlaceEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last, partial chunk if one is left.
      if (_tmpIndex > 0) {
        __fetchRelationshipuserTrainingPlaceAsfrElnobexNeonessDataDatabaseSchemeUserTrainingPlaceEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Ten columns, with image columns lacking the goal_ prefix used in user_profiling_goal. The
    // indices below follow this order.
    _stringBuilder.append("SELECT `user_id`,`roomId`,`id`,`name`,`image_inactive`,`image_active`,`image_inactive_id`,`image_inactive_size`,`image_active_media_id`,`image_active_media_size` FROM `user_training_place` WHERE `user_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds each requested user id into the IN list in ascending key order.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the key column cannot be found, the lists are left untouched.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "user_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Training place fields are read from fixed indices 2 to 9.
      final int _cursorIndexOfRoomId = 1;
      final int _cursorIndexOfId = 2;
      final int _cursorIndexOfName = 3;
      final int _cursorIndexOfImageInactive = 4;
      final int _cursorIndexOfImageActive = 5;
      final int _cursorIndexOfImageInactiveId = 6;
      final int _cursorIndexOfImageInactiveSize = 7;
      final int _cursorIndexOfImageActiveId = 8;
      final int _cursorIndexOfImageActiveSize = 9;
      while (_cursor.moveToNext()) {
        // A training place row with a NULL user_id belongs to no list and is skipped.
        if (_cursor.isNull(_itemKeyIndex)) {
          continue;
        }
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Only rows for requested user ids find a list, and others are dropped.
        ArrayList<UserTrainingPlaceEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final UserTrainingPlaceEntity _item_1;
          final TrainingPlaceEntity _tmpPlace;
          // The place is null when its eight columns are all NULL. A partly filled row still gives
          // a TrainingPlaceEntity.
          if ( ! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfImageInactive) && _cursor.isNull(_cursorIndexOfImageActive) && _cursor.isNull(_cursorIndexOfImageInactiveId) && _cursor.isNull(_cursorIndexOfImageInactiveSize) && _cursor.isNull(_cursorIndexOfImageActiveId ) && _cursor.isNull(_cursorIndexOfImageActiveSize) ) ){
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
            final Integer _tmpImageActiveId;
            if (_cursor.isNull(_cursorIndexOfImageActiveId)) {
              _tmpImageActiveId = null;
            } else {
              _tmpImageActiveId = _cursor.getInt(_cursorIndexOfImageActiveId);
            }
            final Integer _tmpImageActiveSize;
            if (_cursor.isNull(_cursorIndexOfImageActiveSize)) {
              _tmpImageActiveSize = null;
            } else {
              _tmpImageActiveSize = _cursor.getInt(_cursorIndexOfImageActiveSize);
            }
            _tmpPlace = new TrainingPlaceEntity(_tmpId,_tmpName,_tmpImageInactive,_tmpImageActive,_tmpImageInactiveId,_tmpImageInactiveSize,_tmpImageActiveId,_tmpImageActiveSize);
          }  else  {
            _tmpPlace = null;
          }
          // The user id comes from column 0 and roomId is set afterwards, matching the other link
          // entities.
          _item_1 = new UserTrainingPlaceEntity(_cursor.getInt(0),_tmpPlace);
          _item_1.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is closed on every path out of the try block.
      _cursor.close();
    }
  }

  /**
   * Fetches user_motivation rows for the keys in _map and appends UserMotivationEntity objects to
   * each key's list. A motivation has only four fields, so the mapping is the shortest of the six.
   */
  private void __fetchRelationshipuserMotivationAsfrElnobexNeonessDataDatabaseSchemeUserMotivationEntity(
      final LongSparseArray<ArrayList<UserMotivationEntity>> _map) {
    // Without keys the method does nothing.
    if (_map.isEmpty()) {
      return;
    }
    // Keys beyond the limit are split into chunks and handled recursively, exactly as in the other
    // fetches.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<UserMotivationEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<UserMotivationEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipuserMotivationAsfrElnobexNeonessDataDatabaseSchemeUserMotivationEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<UserMotivationEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // The remainder chunk is handled here when it is not empty.
      if (_tmpIndex > 0) {
        __fetchRelationshipuserMotivationAsfrElnobexNeonessDataDatabaseSchemeUserMotivationEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Six columns: user_id, roomId, id, name, image_inactive and image_active, in the order the
    // fixed indices expect.
    _stringBuilder.append("SELECT `user_id`,`roomId`,`id`,`name`,`image_inactive`,`image_active` FROM `user_motivation` WHERE `user_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each key fills one placeholder, so the parameter count equals the map size.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // A result without user_id ends the method with no rows added.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "user_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Motivation fields are at fixed indices 2 to 5.
      final int _cursorIndexOfRoomId = 1;
      final int _cursorIndexOfId = 2;
      final int _cursorIndexOfName = 3;
      final int _cursorIndexOfImageInactive = 4;
      final int _cursorIndexOfImageActive = 5;
      while (_cursor.moveToNext()) {
        // Rows lacking a user_id are skipped.
        if (_cursor.isNull(_itemKeyIndex)) {
          continue;
        }
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Rows for ids not present in the map have no list and are ignored.
        ArrayList<UserMotivationEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final UserMotivationEntity _item_1;
          final MotivationEntity _tmpMotivation;
          // The motivation is null only when its four columns are all NULL.
          if ( ! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfImageInactive) && _cursor.isNull(_cursorIndexOfImageActive) ) ){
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
            _tmpMotivation = new MotivationEntity(_tmpId,_tmpName,_tmpImageInactive,_tmpImageActive);
          }  else  {
            _tmpMotivation = null;
          }
          // The link entity takes column 0 as the user id, and roomId is set next.
          _item_1 = new UserMotivationEntity(_cursor.getInt(0),_tmpMotivation);
          _item_1.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // The cursor is released whatever happens in the loop.
      _cursor.close();
    }
  }

  /**
   * Fetches user_subscription_option rows for the keys in _map and appends
   * UserSubscriptionOptionEntity objects to each key's list. Two of an option's flags are turned
   * from int to boolean through the club converter.
   */
  private void __fetchRelationshipuserSubscriptionOptionAsfrElnobexNeonessDataDatabaseSchemeUserSubscriptionOptionEntity(
      final LongSparseArray<ArrayList<UserSubscriptionOptionEntity>> _map) {
    // An empty key map skips the query entirely.
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are chunked to the bind-parameter limit and each chunk is processed by a
    // recursive call.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<UserSubscriptionOptionEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<UserSubscriptionOptionEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipuserSubscriptionOptionAsfrElnobexNeonessDataDatabaseSchemeUserSubscriptionOptionEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<UserSubscriptionOptionEntity>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Any leftover keys after the last full chunk are sent here.
      if (_tmpIndex > 0) {
        __fetchRelationshipuserSubscriptionOptionAsfrElnobexNeonessDataDatabaseSchemeUserSubscriptionOptionEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Nine columns: user_id, roomId, then the seven option fields. The price column here belongs
    // to the option and is unrelated to the user row's price.
    _stringBuilder.append("SELECT `user_id`,`roomId`,`subscription_option_id`,`subscription_option_name`,`is_active`,`price`,`picture`,`description`,`is_hidden` FROM `user_subscription_option` WHERE `user_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // One bound key per placeholder in the IN list, starting at index 1.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // A missing user_id column makes the method return without adding options.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "user_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Option fields are at fixed indices 2 to 8, following the SELECT order.
      final int _cursorIndexOfRoomId = 1;
      final int _cursorIndexOfId = 2;
      final int _cursorIndexOfName = 3;
      final int _cursorIndexOfIsActive = 4;
      final int _cursorIndexOfPrice = 5;
      final int _cursorIndexOfPicture = 6;
      final int _cursorIndexOfDescription = 7;
      final int _cursorIndexOfIsHidden = 8;
      while (_cursor.moveToNext()) {
        // An option row with a NULL user_id is skipped.
        if (_cursor.isNull(_itemKeyIndex)) {
          continue;
        }
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Rows for user ids outside the map are ignored.
        ArrayList<UserSubscriptionOptionEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final UserSubscriptionOptionEntity _item_1;
          final SubscriptionOptionEntity _tmpOption;
          // The option is null only when all seven of its columns are NULL.
          if ( ! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfIsActive) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfPicture) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfIsHidden) ) ){
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final boolean _tmpIsActive;
            final int _tmp;
            // is_active is read with getInt, with no null check, and mapped to a boolean by the
            // club converter's serialize.
            _tmp = _cursor.getInt(_cursorIndexOfIsActive);
            _tmpIsActive = __clubConverter.serialize(_tmp);
            final double _tmpPrice;
            // price is read as a plain double with no null check.
            _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
            final String _tmpPicture;
            if (_cursor.isNull(_cursorIndexOfPicture)) {
              _tmpPicture = null;
            } else {
              _tmpPicture = _cursor.getString(_cursorIndexOfPicture);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpIsHidden;
            final int _tmp_1;
            // is_hidden goes through the same int-to-boolean path as is_active.
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsHidden);
            _tmpIsHidden = __clubConverter.serialize(_tmp_1);
            _tmpOption = new SubscriptionOptionEntity(_tmpId,_tmpName,_tmpIsActive,_tmpPrice,_tmpPicture,_tmpDescription,_tmpIsHidden);
          }  else  {
            _tmpOption = null;
          }
          // The user id comes from column 0 and the option is attached. roomId is then set from
          // column 1.
          _item_1 = new UserSubscriptionOptionEntity(_cursor.getInt(0),_tmpOption);
          _item_1.setRoomId(_cursor.getInt(_cursorIndexOfRoomId));
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closing in finally keeps the cursor from staying open after an early return or an
      // exception.
      _cursor.close();
    }
  }

  /**
   * Reports that no converter instances have to be supplied from outside. Both converters used
   * here are created as fields of this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
