/*
 * Implements the app's Room database at schema version 11: a RoomOpenHelper delegate creates,
 * drops, opens and checks the schema, an invalidation tracker watches the tables for writes,
 * clearAllTables empties them, and one getter per DAO type hands out a cached DAO bound to this
 * instance. Every table-wide step walks the same two sources in the same order: thirteen tables
 * written out inline, then the map Migration10To11.TABLES, whose values run as SQL at creation and
 * whose keys serve as table names. Room drives the hooks: createAllTables on a new file,
 * migrations then onValidateSchema on upgrade, and onOpen on every open.
 */
package fr.elnobex.neoness.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import fr.elnobex.neoness.data.database.dao.BodyZoneDao;
import fr.elnobex.neoness.data.database.dao.BodyZoneDao_Impl;
import fr.elnobex.neoness.data.database.dao.ClubDao;
import fr.elnobex.neoness.data.database.dao.ClubDao_Impl;
import fr.elnobex.neoness.data.database.dao.DurationDao;
import fr.elnobex.neoness.data.database.dao.DurationDao_Impl;
import fr.elnobex.neoness.data.database.dao.EpisodePlayerDao;
import fr.elnobex.neoness.data.database.dao.EpisodePlayerDao_Impl;
import fr.elnobex.neoness.data.database.dao.ExerciseDao;
import fr.elnobex.neoness.data.database.dao.ExerciseDao_Impl;
import fr.elnobex.neoness.data.database.dao.FavoriteDao;
import fr.elnobex.neoness.data.database.dao.FavoriteDao_Impl;
import fr.elnobex.neoness.data.database.migration.Migration10To11;
import fr.elnobex.neoness.data.database.dao.FilterDao;
import fr.elnobex.neoness.data.database.dao.FilterDao_Impl;
import fr.elnobex.neoness.data.database.dao.InstallationDao;
import fr.elnobex.neoness.data.database.dao.InstallationDao_Impl;
import fr.elnobex.neoness.data.database.dao.MachineDao;
import fr.elnobex.neoness.data.database.dao.MachineDao_Impl;
import fr.elnobex.neoness.data.database.dao.LevelDao;
import fr.elnobex.neoness.data.database.dao.LevelDao_Impl;
import fr.elnobex.neoness.data.database.dao.MotivationDao;
import fr.elnobex.neoness.data.database.dao.MotivationDao_Impl;
import fr.elnobex.neoness.data.database.dao.OAuthTokenDao;
import fr.elnobex.neoness.data.database.dao.OAuthTokenDao_Impl;
import fr.elnobex.neoness.data.database.dao.OfflineDao;
import fr.elnobex.neoness.data.database.dao.OfflineDao_Impl;
import fr.elnobex.neoness.data.database.dao.ProfilingGoalDao;
import fr.elnobex.neoness.data.database.dao.ProfilingGoalDao_Impl;
import fr.elnobex.neoness.data.database.dao.SportDao;
import fr.elnobex.neoness.data.database.dao.SportDao_Impl;
import fr.elnobex.neoness.data.database.dao.SubscriptionOptionDao;
import fr.elnobex.neoness.data.database.dao.SubscriptionOptionDao_Impl;
import fr.elnobex.neoness.data.database.dao.TrainingDao;
import fr.elnobex.neoness.data.database.dao.TrainingDao_Impl;
import fr.elnobex.neoness.data.database.dao.TrainingFilterDao;
import fr.elnobex.neoness.data.database.dao.TrainingFilterDao_Impl;
import fr.elnobex.neoness.data.database.dao.TrainingPlaceDao;
import fr.elnobex.neoness.data.database.dao.TrainingPlaceDao_Impl;
import fr.elnobex.neoness.data.database.dao.UserDao;
import fr.elnobex.neoness.data.database.dao.UserDao_Impl;
import fr.elnobex.neoness.data.database.dao.VariantDao;
import fr.elnobex.neoness.data.database.dao.VariantDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database for this app: thirteen tables and the offline store at schema version 11, with one lazily built DAO per
 * getter below. Any change to a table must be made in four places that have to agree: the CREATE
 * statement, the validation map in onValidateSchema, the table list in createInvalidationTracker,
 * and clearAllTables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NeonessDatabase_Impl extends NeonessDatabase {
  // Each DAO field starts null and is filled once by its getter while holding the lock on this
  // database; volatile makes the getter's unlocked first read see a fully built object that
  // another thread stored.
  private volatile InstallationDao _installationDao;

  private volatile OAuthTokenDao _oAuthTokenDao;

  private volatile UserDao _userDao;

  private volatile ClubDao _clubDao;

  private volatile SportDao _sportDao;

  private volatile ProfilingGoalDao _profilingGoalDao;

  private volatile TrainingPlaceDao _trainingPlaceDao;

  private volatile MotivationDao _motivationDao;

  private volatile SubscriptionOptionDao _subscriptionOptionDao;

  private volatile FilterDao _filterDao;

  private volatile TrainingFilterDao _trainingFilterDao;

  private volatile EpisodePlayerDao _episodePlayerDao;

  private volatile TrainingDao _trainingDao;

  // Like the fields above, read without a lock on the fast path and written only inside
  // getFavoriteDao's synchronized block.
  private volatile FavoriteDao _favoriteDao;

  // The offline store: machines
  private volatile MachineDao _machineDao;

  // exercises
  private volatile ExerciseDao _exerciseDao;

  private volatile VariantDao _variantDao;

  // trainings

  // catalogue
  private volatile LevelDao _levelDao;

  private volatile BodyZoneDao _bodyZoneDao;

  private volatile DurationDao _durationDao;

  // Cached by getOfflineDao; it shares the lock on this database with every other DAO field.
  private volatile OfflineDao _offlineDao;

  // Builds the open helper Room uses for every connection. The two hash literals passed to
  // RoomOpenHelper are the expected identity hash and a legacy hash; on open, RoomOpenHelper
  // compares them with the value stored in room_master_table and fails to open if neither matches.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 11 is the schema version. A change to any table without raising this number, with a migration
    // to match, leaves old installs failing validation on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
      // Runs when the file has no tables yet, and again after dropAllTables in a destructive
      // reset. Each statement uses IF NOT EXISTS, so a table that already exists is left as it is
      // and no error is raised.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // roomId is the surrogate key that SQLite fills in; the TEXT `id` carries no UNIQUE
        // constraint, so SQLite does not stop two rows from sharing the same value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `installation` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT NOT NULL, `appId` TEXT NOT NULL, `appVersion` TEXT NOT NULL, `deviceType` TEXT NOT NULL, `locale` TEXT NOT NULL, `timezone` TEXT NOT NULL)");
        // The primary key is declared last here and first nowhere in particular; that is harmless
        // because TableInfo in onValidateSchema matches columns by name, not by position.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `token` (`tokenType` TEXT NOT NULL, `expiresIn` INTEGER NOT NULL, `accessToken` TEXT NOT NULL, `refreshToken` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // user_id is an explicit INTEGER key with no AUTOINCREMENT and is the parent key for the
        // six user_* tables below. is_sync_enabled is the only column with a DEFAULT, and
        // onValidateSchema expects exactly that default.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`user_id` INTEGER NOT NULL, `neoness_contact_id` INTEGER NOT NULL, `neoness_contact_user_id` INTEGER NOT NULL, `customer_number` INTEGER, `first_name` TEXT, `last_name` TEXT, `email` TEXT NOT NULL, `birth_date` TEXT, `landline` TEXT, `mobile` TEXT, `gender` TEXT, `hash_id` TEXT, `number_trainings_week` INTEGER, `bar_code_number` TEXT, `avatar` TEXT, `address` TEXT, `schedule` INTEGER, `is_notification_enabled` INTEGER, `can_book_group_courses` INTEGER, `is_customer` INTEGER, `is_covid19` INTEGER, `is_sync_enabled` INTEGER DEFAULT 0, `status` TEXT, `has_customized_programs_access` INTEGER, `has_free_training` INTEGER, `id` INTEGER, `name` TEXT, `description` TEXT, `level` INTEGER, `icon` TEXT, `profilingName` TEXT, `iconId` INTEGER, `iconSize` INTEGER, `subscription_id` INTEGER, `subscription_name` TEXT, `validFrom` TEXT, `validThrough` TEXT, `price` REAL, `customerNumber` INTEGER, PRIMARY KEY(`user_id`))");
        // Every row must name an existing user when foreign keys are on. ON DELETE CASCADE removes
        // a user's clubs with the user row, and ON UPDATE CASCADE rewrites user_id here if the
        // parent key changes. Both rules act only on connections where onOpen has set
        // foreign_keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_club` (`user_id` INTEGER NOT NULL, `roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `club_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `address` TEXT, `city` TEXT, `zipCode` TEXT, `is_main` INTEGER NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `user`(`user_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Indexing the child key lets cascades and per-user lookups avoid scanning the whole
        // table. The index name must match the TableInfo.Index entry in onValidateSchema character
        // for character.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index__user_club__user_id` ON `user_club` (`user_id`)");
        // Same parent and child layout as user_club. name and both image strings are NOT NULL,
        // while the media id, size and category columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_sport` (`user_id` INTEGER NOT NULL, `roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `image_inactive` TEXT NOT NULL, `image_active` TEXT NOT NULL, `sport_image_inactive_id` INTEGER, `sport_image_inactive_size` INTEGER, `sport_image_active_media_id` INTEGER, `sport_image_active_media_size` INTEGER, `category_id` INTEGER, `category_name` TEXT, `category_color` TEXT, `category_color_int` INTEGER, FOREIGN KEY(`user_id`) REFERENCES `user`(`user_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Same purpose as the user_club index. A migration that renames or drops this index fails
        // validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index__user_sport__user_id` ON `user_sport` (`user_id`)");
        // Structured like user_sport, without the category columns and with goal_ prefixes on the
        // media columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_profiling_goal` (`user_id` INTEGER NOT NULL, `roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `image_inactive` TEXT NOT NULL, `image_active` TEXT NOT NULL, `goal_image_inactive_id` INTEGER, `goal_image_inactive_size` INTEGER, `goal_image_active_media_id` INTEGER, `goal_image_active_media_size` INTEGER, FOREIGN KEY(`user_id`) REFERENCES `user`(`user_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index__user_profiling_goal__user_id` ON `user_profiling_goal` (`user_id`)");
        // Same shape as user_profiling_goal, but the media columns carry no prefix.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_training_place` (`user_id` INTEGER NOT NULL, `roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `image_inactive` TEXT NOT NULL, `image_active` TEXT NOT NULL, `image_inactive_id` INTEGER, `image_inactive_size` INTEGER, `image_active_media_id` INTEGER, `image_active_media_size` INTEGER, FOREIGN KEY(`user_id`) REFERENCES `user`(`user_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index__user_training_place__user_id` ON `user_training_place` (`user_id`)");
        // The smallest of the user_* children: only identity, name and the two image strings, with
        // no media ids or sizes.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_motivation` (`user_id` INTEGER NOT NULL, `roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `image_inactive` TEXT NOT NULL, `image_active` TEXT NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `user`(`user_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index__user_motivation__user_id` ON `user_motivation` (`user_id`)");
        // price is a NOT NULL REAL and is_active and is_hidden are NOT NULL INTEGER flags, so an
        // insert must supply all three. Only description may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_subscription_option` (`user_id` INTEGER NOT NULL, `roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subscription_option_id` INTEGER NOT NULL, `subscription_option_name` TEXT NOT NULL, `is_active` INTEGER NOT NULL, `price` REAL NOT NULL, `picture` TEXT NOT NULL, `description` TEXT, `is_hidden` INTEGER NOT NULL, FOREIGN KEY(`user_id`) REFERENCES `user`(`user_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index__user_subscription_option__user_id` ON `user_subscription_option` (`user_id`)");
        // Keyed by the TEXT `type`, so SQLite keeps at most one filter row per type value. An
        // insert that reuses a type hits the primary key unless the DAO replaces the row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `filter` (`type` TEXT NOT NULL, `clubs` TEXT, `bodyZones` TEXT, `goals` TEXT, `sports` TEXT, `machines` TEXT, `durations` TEXT, `places` TEXT, `specialities` TEXT, `activities` TEXT, `schedule` INTEGER, `level` INTEGER, PRIMARY KEY(`type`))");
        // Unlike filter, rows get a surrogate roomId, so several rows may carry the same `id`. The
        // trainingType column is the only one that filter lacks.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `training_filter` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT, `clubs` TEXT, `bodyZones` TEXT, `goals` TEXT, `sports` TEXT, `machines` TEXT, `durations` TEXT, `places` TEXT, `specialities` TEXT, `activities` TEXT, `schedule` INTEGER, `level` INTEGER, `trainingType` INTEGER)");
        // Both stream_link and player_position are NOT NULL. roomId is the key, so `id` may repeat
        // at the SQL level.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `episode_player` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `stream_link` TEXT NOT NULL, `player_position` INTEGER NOT NULL)");
        // The table keeps the entity's class spelling as its name. That same spelling appears in
        // dropAllTables, in validation, in the tracker list and in clearAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineFavoriteEntity` (`roomId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL)");
        // Creates the extra tables from the statements held in Migration10To11.TABLES. A fresh
        // install therefore gets the same SQL that the migration map carries. Statements run in
        // the map's iteration order.
        for (String _sql : Migration10To11.TABLES.values()) {
          _db.execSQL(_sql);
        }
        // room_master_table holds the schema identity hash that RoomOpenHelper reads on later
        // opens. The literal written on the next line must equal the identity hash passed to the
        // RoomOpenHelper constructor at the end of this delegate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps a single row and overwrites any earlier hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6770dc0a094e94d2bc8e0d5026f2ae67')");
      }

      // Used when the helper wipes the schema instead of migrating. It drops the thirteen inline
      // tables and the map's tables, then reports the loss to each registered callback through
      // onDestructiveMigration. room_master_table is left for createAllTables to rewrite.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `installation`");
        _db.execSQL("DROP TABLE IF EXISTS `token`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `user_club`");
        _db.execSQL("DROP TABLE IF EXISTS `user_sport`");
        _db.execSQL("DROP TABLE IF EXISTS `user_profiling_goal`");
        _db.execSQL("DROP TABLE IF EXISTS `user_training_place`");
        _db.execSQL("DROP TABLE IF EXISTS `user_motivation`");
        _db.execSQL("DROP TABLE IF EXISTS `user_subscription_option`");
        _db.execSQL("DROP TABLE IF EXISTS `filter`");
        _db.execSQL("DROP TABLE IF EXISTS `training_filter`");
        _db.execSQL("DROP TABLE IF EXISTS `episode_player`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineFavoriteEntity`");
        // Drops the same names the creation loop made, taken from the map's keys. The backticks
        // quote each key as an identifier.
        for (String _table : Migration10To11.TABLES.keySet()) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        // mCallbacks holds the callbacks added to the builder and can be null when none were
        // added, so every callback loop in this delegate checks for null first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables on a new file. It only forwards to the builder's callbacks,
      // so any first-run seeding has to be done in one of those callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection in RoomDatabase before anything else, so the callbacks notified
        // below can already run queries through this database.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker's bookkeeping on this connection before the callbacks
        // run, so writes made from an onOpen callback are tracked.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called before any Migration runs. DBUtil removes the FTS sync triggers Room manages so
      // that migrations can alter tables without them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Called after migrations have run and onValidateSchema has passed; nothing further needs
      // rebuilding here.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table, builds the TableInfo the entity expects and compares it with
      // TableInfo.read, which inspects the live file. The first mismatch returns false with an
      // Expected/Found message naming the table and its entity class, and RoomOpenHelper raises
      // that message as an exception. Only the thirteen inline tables are compared; the tables
      // from Migration10To11.TABLES take no part in this check.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, type affinity, NOT NULL flag, position in the primary key (0
        // when outside it) and default text. For example, roomId is notNull true at key position 1
        // with no default, which matches `roomId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL`. The
        // map capacity is the column count, 7.
        final HashMap<String, TableInfo.Column> _columnsInstallation = new HashMap<String, TableInfo.Column>(7);
        _columnsInstallation.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstallation.put("id", new TableInfo.Column("id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstallation.put("appId", new TableInfo.Column("appId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstallation.put("appVersion", new TableInfo.Column("appVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstallation.put("deviceType", new TableInfo.Column("deviceType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstallation.put("locale", new TableInfo.Column("locale", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsInstallation.put("timezone", new TableInfo.Column("timezone", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // installation has no foreign keys and no indices, so both expected sets are empty and the
        // live table must have none either.
        final HashSet<TableInfo.ForeignKey> _foreignKeysInstallation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInstallation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoInstallation = new TableInfo("installation", _columnsInstallation, _foreignKeysInstallation, _indicesInstallation);
        final TableInfo _existingInstallation = TableInfo.read(_db, "installation");
        // TableInfo.equals compares the column maps, foreign keys and indices. Because columns
        // match by name, their order in the CREATE text is free, but a changed type, nullability
        // or default fails the check.
        if (! _infoInstallation.equals(_existingInstallation)) {
          return new RoomOpenHelper.ValidationResult(false, "installation(fr.elnobex.neoness.data.database.scheme.InstallationEntity).\n"
                  + " Expected:\n" + _infoInstallation + "\n"
                  + " Found:\n" + _existingInstallation);
        }
        // All six token columns are NOT NULL. roomId sits at key position 1 even though the CREATE
        // statement declares it last.
        final HashMap<String, TableInfo.Column> _columnsToken = new HashMap<String, TableInfo.Column>(6);
        _columnsToken.put("tokenType", new TableInfo.Column("tokenType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToken.put("expiresIn", new TableInfo.Column("expiresIn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToken.put("accessToken", new TableInfo.Column("accessToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToken.put("refreshToken", new TableInfo.Column("refreshToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToken.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsToken.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysToken = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesToken = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoToken = new TableInfo("token", _columnsToken, _foreignKeysToken, _indicesToken);
        final TableInfo _existingToken = TableInfo.read(_db, "token");
        if (! _infoToken.equals(_existingToken)) {
          return new RoomOpenHelper.ValidationResult(false, "token(fr.elnobex.neoness.data.database.scheme.OAuthTokenEntity).\n"
                  + " Expected:\n" + _infoToken + "\n"
                  + " Found:\n" + _existingToken);
        }
        // The 39 columns of user. user_id is the only primary key column, and each NOT NULL flag
        // must mirror the CREATE text; for example, email is NOT NULL while first_name is not.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(39);
        _columnsUser.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("neoness_contact_id", new TableInfo.Column("neoness_contact_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("neoness_contact_user_id", new TableInfo.Column("neoness_contact_user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("customer_number", new TableInfo.Column("customer_number", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("email", new TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("birth_date", new TableInfo.Column("birth_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("landline", new TableInfo.Column("landline", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("mobile", new TableInfo.Column("mobile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("hash_id", new TableInfo.Column("hash_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("number_trainings_week", new TableInfo.Column("number_trainings_week", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("bar_code_number", new TableInfo.Column("bar_code_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("schedule", new TableInfo.Column("schedule", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("is_notification_enabled", new TableInfo.Column("is_notification_enabled", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("can_book_group_courses", new TableInfo.Column("can_book_group_courses", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("is_customer", new TableInfo.Column("is_customer", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("is_covid19", new TableInfo.Column("is_covid19", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The only expected default anywhere here. The text "0" matches `DEFAULT 0` in the CREATE
        // statement, so a migration adding this column has to use the same default or validation
        // fails after the upgrade.
        _columnsUser.put("is_sync_enabled", new TableInfo.Column("is_sync_enabled", "INTEGER", false, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("has_customized_programs_access", new TableInfo.Column("has_customized_programs_access", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("has_free_training", new TableInfo.Column("has_free_training", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("level", new TableInfo.Column("level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("profilingName", new TableInfo.Column("profilingName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("iconId", new TableInfo.Column("iconId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("iconSize", new TableInfo.Column("iconSize", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("subscription_id", new TableInfo.Column("subscription_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("subscription_name", new TableInfo.Column("subscription_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("validFrom", new TableInfo.Column("validFrom", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("validThrough", new TableInfo.Column("validThrough", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("price", new TableInfo.Column("price", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("customerNumber", new TableInfo.Column("customerNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The user table itself has no foreign keys or indices; its children point at it instead.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(fr.elnobex.neoness.data.database.scheme.UserEntity).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsUserClub = new HashMap<String, TableInfo.Column>(8);
        _columnsUserClub.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserClub.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserClub.put("club_id", new TableInfo.Column("club_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserClub.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserClub.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserClub.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserClub.put("zipCode", new TableInfo.Column("zipCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserClub.put("is_main", new TableInfo.Column("is_main", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected key points at parent table user with CASCADE on both update and delete,
        // mapping local user_id to the parent's user_id. All six user_* tables expect this same
        // key.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserClub = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysUserClub.add(new TableInfo.ForeignKey("user", "CASCADE", "CASCADE", Arrays.asList("user_id"), Arrays.asList("user_id")));
        final HashSet<TableInfo.Index> _indicesUserClub = new HashSet<TableInfo.Index>(1);
        // A non-unique ascending index on user_id, with the same name createAllTables gives it.
        _indicesUserClub.add(new TableInfo.Index("index__user_club__user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        final TableInfo _infoUserClub = new TableInfo("user_club", _columnsUserClub, _foreignKeysUserClub, _indicesUserClub);
        final TableInfo _existingUserClub = TableInfo.read(_db, "user_club");
        if (! _infoUserClub.equals(_existingUserClub)) {
          return new RoomOpenHelper.ValidationResult(false, "user_club(fr.elnobex.neoness.data.database.scheme.UserClubEntity).\n"
                  + " Expected:\n" + _infoUserClub + "\n"
                  + " Found:\n" + _existingUserClub);
        }
        // user_sport has 14 columns, including nullable category fields that no other user_* table
        // has.
        final HashMap<String, TableInfo.Column> _columnsUserSport = new HashMap<String, TableInfo.Column>(14);
        _columnsUserSport.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSport.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSport.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSport.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSport.put("image_inactive", new TableInfo.Column("image_inactive", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSport.put("image_active", new TableInfo.Column("image_active", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSport.put("sport_image_inactive_id", new TableInfo.Column("sport_image_inactive_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSport.put("sport_image_inactive_size", new TableInfo.Column("sport_image_inactive_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSport.put("sport_image_active_media_id", new TableInfo.Column("sport_image_active_media_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSport.put("sport_image_active_media_size", new TableInfo.Column("sport_image_active_media_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSport.put("category_id", new TableInfo.Column("category_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSport.put("category_name", new TableInfo.Column("category_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSport.put("category_color", new TableInfo.Column("category_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSport.put("category_color_int", new TableInfo.Column("category_color_int", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserSport = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysUserSport.add(new TableInfo.ForeignKey("user", "CASCADE", "CASCADE", Arrays.asList("user_id"), Arrays.asList("user_id")));
        final HashSet<TableInfo.Index> _indicesUserSport = new HashSet<TableInfo.Index>(1);
        _indicesUserSport.add(new TableInfo.Index("index__user_sport__user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        final TableInfo _infoUserSport = new TableInfo("user_sport", _columnsUserSport, _foreignKeysUserSport, _indicesUserSport);
        final TableInfo _existingUserSport = TableInfo.read(_db, "user_sport");
        if (! _infoUserSport.equals(_existingUserSport)) {
          return new RoomOpenHelper.ValidationResult(false, "user_sport(fr.elnobex.neoness.data.database.scheme.UserSportEntity).\n"
                  + " Expected:\n" + _infoUserSport + "\n"
                  + " Found:\n" + _existingUserSport);
        }
        // Differs from user_training_place only in the goal_ prefix on its four media columns. A
        // migration must keep these names apart.
        final HashMap<String, TableInfo.Column> _columnsUserProfilingGoal = new HashMap<String, TableInfo.Column>(10);
        _columnsUserProfilingGoal.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfilingGoal.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfilingGoal.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfilingGoal.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfilingGoal.put("image_inactive", new TableInfo.Column("image_inactive", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfilingGoal.put("image_active", new TableInfo.Column("image_active", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfilingGoal.put("goal_image_inactive_id", new TableInfo.Column("goal_image_inactive_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfilingGoal.put("goal_image_inactive_size", new TableInfo.Column("goal_image_inactive_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfilingGoal.put("goal_image_active_media_id", new TableInfo.Column("goal_image_active_media_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserProfilingGoal.put("goal_image_active_media_size", new TableInfo.Column("goal_image_active_media_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserProfilingGoal = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysUserProfilingGoal.add(new TableInfo.ForeignKey("user", "CASCADE", "CASCADE", Arrays.asList("user_id"), Arrays.asList("user_id")));
        final HashSet<TableInfo.Index> _indicesUserProfilingGoal = new HashSet<TableInfo.Index>(1);
        _indicesUserProfilingGoal.add(new TableInfo.Index("index__user_profiling_goal__user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        final TableInfo _infoUserProfilingGoal = new TableInfo("user_profiling_goal", _columnsUserProfilingGoal, _foreignKeysUserProfilingGoal, _indicesUserProfilingGoal);
        final TableInfo _existingUserProfilingGoal = TableInfo.read(_db, "user_profiling_goal");
        if (! _infoUserProfilingGoal.equals(_existingUserProfilingGoal)) {
          return new RoomOpenHelper.ValidationResult(false, "user_profiling_goal(fr.elnobex.neoness.data.database.scheme.UserProfilingGoalEntity).\n"
                  + " Expected:\n" + _infoUserProfilingGoal + "\n"
                  + " Found:\n" + _existingUserProfilingGoal);
        }
        // The four media columns are unprefixed here, which makes this the only user_* table with
        // plain image_inactive_id and its siblings.
        final HashMap<String, TableInfo.Column> _columnsUserTrainingPlace = new HashMap<String, TableInfo.Column>(10);
        _columnsUserTrainingPlace.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTrainingPlace.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTrainingPlace.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTrainingPlace.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTrainingPlace.put("image_inactive", new TableInfo.Column("image_inactive", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTrainingPlace.put("image_active", new TableInfo.Column("image_active", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTrainingPlace.put("image_inactive_id", new TableInfo.Column("image_inactive_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTrainingPlace.put("image_inactive_size", new TableInfo.Column("image_inactive_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTrainingPlace.put("image_active_media_id", new TableInfo.Column("image_active_media_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserTrainingPlace.put("image_active_media_size", new TableInfo.Column("image_active_media_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserTrainingPlace = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysUserTrainingPlace.add(new TableInfo.ForeignKey("user", "CASCADE", "CASCADE", Arrays.asList("user_id"), Arrays.asList("user_id")));
        final HashSet<TableInfo.Index> _indicesUserTrainingPlace = new HashSet<TableInfo.Index>(1);
        _indicesUserTrainingPlace.add(new TableInfo.Index("index__user_training_place__user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        final TableInfo _infoUserTrainingPlace = new TableInfo("user_training_place", _columnsUserTrainingPlace, _foreignKeysUserTrainingPlace, _indicesUserTrainingPlace);
        final TableInfo _existingUserTrainingPlace = TableInfo.read(_db, "user_training_place");
        if (! _infoUserTrainingPlace.equals(_existingUserTrainingPlace)) {
          return new RoomOpenHelper.ValidationResult(false, "user_training_place(fr.elnobex.neoness.data.database.scheme.UserTrainingPlaceEntity).\n"
                  + " Expected:\n" + _infoUserTrainingPlace + "\n"
                  + " Found:\n" + _existingUserTrainingPlace);
        }
        // user_motivation has six columns and no media id or size columns.
        final HashMap<String, TableInfo.Column> _columnsUserMotivation = new HashMap<String, TableInfo.Column>(6);
        _columnsUserMotivation.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMotivation.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMotivation.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMotivation.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMotivation.put("image_inactive", new TableInfo.Column("image_inactive", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserMotivation.put("image_active", new TableInfo.Column("image_active", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserMotivation = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysUserMotivation.add(new TableInfo.ForeignKey("user", "CASCADE", "CASCADE", Arrays.asList("user_id"), Arrays.asList("user_id")));
        final HashSet<TableInfo.Index> _indicesUserMotivation = new HashSet<TableInfo.Index>(1);
        _indicesUserMotivation.add(new TableInfo.Index("index__user_motivation__user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        final TableInfo _infoUserMotivation = new TableInfo("user_motivation", _columnsUserMotivation, _foreignKeysUserMotivation, _indicesUserMotivation);
        final TableInfo _existingUserMotivation = TableInfo.read(_db, "user_motivation");
        if (! _infoUserMotivation.equals(_existingUserMotivation)) {
          return new RoomOpenHelper.ValidationResult(false, "user_motivation(fr.elnobex.neoness.data.database.scheme.UserMotivationEntity).\n"
                  + " Expected:\n" + _infoUserMotivation + "\n"
                  + " Found:\n" + _existingUserMotivation);
        }
        // price must validate as a NOT NULL REAL here, whereas user.price is nullable.
        final HashMap<String, TableInfo.Column> _columnsUserSubscriptionOption = new HashMap<String, TableInfo.Column>(9);
        _columnsUserSubscriptionOption.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSubscriptionOption.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSubscriptionOption.put("subscription_option_id", new TableInfo.Column("subscription_option_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSubscriptionOption.put("subscription_option_name", new TableInfo.Column("subscription_option_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSubscriptionOption.put("is_active", new TableInfo.Column("is_active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSubscriptionOption.put("price", new TableInfo.Column("price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSubscriptionOption.put("picture", new TableInfo.Column("picture", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSubscriptionOption.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSubscriptionOption.put("is_hidden", new TableInfo.Column("is_hidden", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserSubscriptionOption = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysUserSubscriptionOption.add(new TableInfo.ForeignKey("user", "CASCADE", "CASCADE", Arrays.asList("user_id"), Arrays.asList("user_id")));
        final HashSet<TableInfo.Index> _indicesUserSubscriptionOption = new HashSet<TableInfo.Index>(1);
        _indicesUserSubscriptionOption.add(new TableInfo.Index("index__user_subscription_option__user_id", false, Arrays.asList("user_id"), Arrays.asList("ASC")));
        final TableInfo _infoUserSubscriptionOption = new TableInfo("user_subscription_option", _columnsUserSubscriptionOption, _foreignKeysUserSubscriptionOption, _indicesUserSubscriptionOption);
        final TableInfo _existingUserSubscriptionOption = TableInfo.read(_db, "user_subscription_option");
        if (! _infoUserSubscriptionOption.equals(_existingUserSubscriptionOption)) {
          return new RoomOpenHelper.ValidationResult(false, "user_subscription_option(fr.elnobex.neoness.data.database.scheme.UserSubscriptionOptionEntity).\n"
                  + " Expected:\n" + _infoUserSubscriptionOption + "\n"
                  + " Found:\n" + _existingUserSubscriptionOption);
        }
        // `type` is a TEXT primary key at position 1, which makes filter the only table here keyed
        // by a text column.
        final HashMap<String, TableInfo.Column> _columnsFilter = new HashMap<String, TableInfo.Column>(12);
        _columnsFilter.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilter.put("clubs", new TableInfo.Column("clubs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilter.put("bodyZones", new TableInfo.Column("bodyZones", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilter.put("goals", new TableInfo.Column("goals", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilter.put("sports", new TableInfo.Column("sports", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilter.put("machines", new TableInfo.Column("machines", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilter.put("durations", new TableInfo.Column("durations", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilter.put("places", new TableInfo.Column("places", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilter.put("specialities", new TableInfo.Column("specialities", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilter.put("activities", new TableInfo.Column("activities", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilter.put("schedule", new TableInfo.Column("schedule", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilter.put("level", new TableInfo.Column("level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFilter = new TableInfo("filter", _columnsFilter, _foreignKeysFilter, _indicesFilter);
        final TableInfo _existingFilter = TableInfo.read(_db, "filter");
        if (! _infoFilter.equals(_existingFilter)) {
          return new RoomOpenHelper.ValidationResult(false, "filter(fr.elnobex.neoness.data.database.scheme.FilterEntity).\n"
                  + " Expected:\n" + _infoFilter + "\n"
                  + " Found:\n" + _existingFilter);
        }
        // The same list columns as filter, plus a surrogate roomId key, a required `id`, a
        // nullable name and trainingType.
        final HashMap<String, TableInfo.Column> _columnsTrainingFilter = new HashMap<String, TableInfo.Column>(15);
        _columnsTrainingFilter.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("clubs", new TableInfo.Column("clubs", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("bodyZones", new TableInfo.Column("bodyZones", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("goals", new TableInfo.Column("goals", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("sports", new TableInfo.Column("sports", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("machines", new TableInfo.Column("machines", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("durations", new TableInfo.Column("durations", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("places", new TableInfo.Column("places", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("specialities", new TableInfo.Column("specialities", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("activities", new TableInfo.Column("activities", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("schedule", new TableInfo.Column("schedule", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("level", new TableInfo.Column("level", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrainingFilter.put("trainingType", new TableInfo.Column("trainingType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrainingFilter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrainingFilter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrainingFilter = new TableInfo("training_filter", _columnsTrainingFilter, _foreignKeysTrainingFilter, _indicesTrainingFilter);
        final TableInfo _existingTrainingFilter = TableInfo.read(_db, "training_filter");
        if (! _infoTrainingFilter.equals(_existingTrainingFilter)) {
          return new RoomOpenHelper.ValidationResult(false, "training_filter(fr.elnobex.neoness.data.database.scheme.TrainingFilterEntity).\n"
                  + " Expected:\n" + _infoTrainingFilter + "\n"
                  + " Found:\n" + _existingTrainingFilter);
        }
        // Four NOT NULL columns, with roomId as the key.
        final HashMap<String, TableInfo.Column> _columnsEpisodePlayer = new HashMap<String, TableInfo.Column>(4);
        _columnsEpisodePlayer.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePlayer.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePlayer.put("stream_link", new TableInfo.Column("stream_link", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEpisodePlayer.put("player_position", new TableInfo.Column("player_position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEpisodePlayer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEpisodePlayer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEpisodePlayer = new TableInfo("episode_player", _columnsEpisodePlayer, _foreignKeysEpisodePlayer, _indicesEpisodePlayer);
        final TableInfo _existingEpisodePlayer = TableInfo.read(_db, "episode_player");
        if (! _infoEpisodePlayer.equals(_existingEpisodePlayer)) {
          return new RoomOpenHelper.ValidationResult(false, "episode_player(fr.elnobex.neoness.data.database.scheme.EpisodePlayerEntity).\n"
                  + " Expected:\n" + _infoEpisodePlayer + "\n"
                  + " Found:\n" + _existingEpisodePlayer);
        }
        // The table and its entity class share the name OfflineFavoriteEntity, and validation
        // expects exactly that spelling.
        final HashMap<String, TableInfo.Column> _columnsOfflineFavoriteEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsOfflineFavoriteEntity.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineFavoriteEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineFavoriteEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineFavoriteEntity.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineFavoriteEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineFavoriteEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineFavoriteEntity = new TableInfo("OfflineFavoriteEntity", _columnsOfflineFavoriteEntity, _foreignKeysOfflineFavoriteEntity, _indicesOfflineFavoriteEntity);
        final TableInfo _existingOfflineFavoriteEntity = TableInfo.read(_db, "OfflineFavoriteEntity");
        if (! _infoOfflineFavoriteEntity.equals(_existingOfflineFavoriteEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineFavoriteEntity(fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity).\n"
                  + " Expected:\n" + _infoOfflineFavoriteEntity + "\n"
                  + " Found:\n" + _existingOfflineFavoriteEntity);
        }
        // Reached only when all thirteen tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6770dc0a094e94d2bc8e0d5026f2ae67", "b673af5c2384f2e4690a56d8921f6e56");
    // Passes the builder's database name and the callback above to the helper configuration. A
    // null name, as Room uses for in-memory builds, gives a database that lives only in memory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder, and framework SQLite is the default, so the SQLite
    // driver can change without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose writes notify observers such as LiveData or Flow queries; a table left
  // out here would never refresh the queries that read it. The maps are empty because no shadow
  // (FTS) tables or views exist.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Copied into an ArrayList because the fixed-size list from Arrays.asList would reject the
    // addAll that follows.
    final List<String> _tables = new ArrayList<String>(Arrays.asList("installation","token","user","user_club","user_sport","user_profiling_goal","user_training_place","user_motivation","user_subscription_option","filter","training_filter","episode_player","OfflineFavoriteEntity"));
    // Adds the map's table names so that writes to those tables are observed as well.
    _tables.addAll(Migration10To11.TABLES.keySet());
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, _tables.toArray(new String[0]));
  }

  // Deletes every row of every table in one transaction, keeping the schema and room_master_table,
  // then compacts the file.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Begins the transaction through RoomDatabase rather than the raw connection, so the
      // invalidation tracker learns of the change and notifies observers after it ends.
      super.beginTransaction();
      // Postpones foreign-key checks until commit, so the order of the DELETE statements cannot
      // break a constraint partway through. For example, clearing `user` before `user_club` passes
      // because both are empty by commit time.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `installation`");
      _db.execSQL("DELETE FROM `token`");
      // With foreign keys on, this delete also cascades into the six user_* tables, so their own
      // DELETE statements below may find them already empty.
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `user_club`");
      _db.execSQL("DELETE FROM `user_sport`");
      _db.execSQL("DELETE FROM `user_profiling_goal`");
      _db.execSQL("DELETE FROM `user_training_place`");
      _db.execSQL("DELETE FROM `user_motivation`");
      _db.execSQL("DELETE FROM `user_subscription_option`");
      _db.execSQL("DELETE FROM `filter`");
      _db.execSQL("DELETE FROM `training_filter`");
      _db.execSQL("DELETE FROM `episode_player`");
      _db.execSQL("DELETE FROM `OfflineFavoriteEntity`");
      // Empties the extra tables named by the map's keys, inside the same transaction as the
      // inline tables.
      for (String _table : Migration10To11.TABLES.keySet()) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      // Without this, endTransaction rolls all thirteen deletes back together.
      super.setTransactionSuccessful();
    } finally {
      // Commits if setTransactionSuccessful ran and rolls back otherwise. It sits in finally so
      // that a failing DELETE still releases the transaction before the exception propagates.
      super.endTransaction();
      // Forces a full WAL checkpoint so the emptied pages reach the main file before VACUUM. The
      // cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If clearAllTables was called within an outer
      // transaction, the endTransaction above did not end it, so compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs. Room uses the map
  // at init to check that any converter instance a DAO relies on was supplied to the builder. A
  // new DAO needs an entry here as well as a getter.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(InstallationDao.class, InstallationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OAuthTokenDao.class, OAuthTokenDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ClubDao.class, ClubDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SportDao.class, SportDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProfilingGoalDao.class, ProfilingGoalDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrainingPlaceDao.class, TrainingPlaceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MotivationDao.class, MotivationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SubscriptionOptionDao.class, SubscriptionOptionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FilterDao.class, FilterDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrainingFilterDao.class, TrainingFilterDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(EpisodePlayerDao.class, EpisodePlayerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TrainingDao.class, TrainingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FavoriteDao.class, FavoriteDao_Impl.getRequiredConverters());
    // The offline store: machines
    _typeConvertersMap.put(MachineDao.class, MachineDao_Impl.getRequiredConverters());

    // exercises
    _typeConvertersMap.put(ExerciseDao.class, ExerciseDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(VariantDao.class, VariantDao_Impl.getRequiredConverters());

    // trainings

    // catalogue
    _typeConvertersMap.put(LevelDao.class, LevelDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BodyZoneDao.class, BodyZoneDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DurationDao.class, DurationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OfflineDao.class, OfflineDao_Impl.getRequiredConverters());

    // A DAO missing from this map is not included in that converter check.
    return _typeConvertersMap;
  }

  // No AutoMigrationSpec classes are declared, so Room has nothing to instantiate and the set is
  // empty.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no automatic migrations. Moving between schema versions relies on Migration objects
  // given to the builder, or on the destructive path through dropAllTables.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Double-checked locking. The unlocked read returns the cached DAO on the fast path, and the
  // second null check inside the lock keeps two racing threads from each building one. The DAO
  // receives this database, so its queries run on this database's connections and transactions.
  @Override
  public InstallationDao getInstallationDao() {
    if (_installationDao != null) {
      return _installationDao;
    } else {
      synchronized(this) {
        if(_installationDao == null) {
          _installationDao = new InstallationDao_Impl(this);
        }
        return _installationDao;
      }
    }
  }

  // Same once-only creation as getInstallationDao. The lock is this database object, shared by
  // every getter, so first calls to different getters briefly wait on each other.
  @Override
  public OAuthTokenDao getOAuthTokenDao() {
    if (_oAuthTokenDao != null) {
      return _oAuthTokenDao;
    } else {
      synchronized(this) {
        if(_oAuthTokenDao == null) {
          _oAuthTokenDao = new OAuthTokenDao_Impl(this);
        }
        return _oAuthTokenDao;
      }
    }
  }

  // Repeated calls return the same UserDao_Impl for the life of this database instance.
  @Override
  public UserDao getUserDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  // Built on first use and then read from the volatile field without locking.
  @Override
  public ClubDao getClubDao() {
    if (_clubDao != null) {
      return _clubDao;
    } else {
      synchronized(this) {
        if(_clubDao == null) {
          _clubDao = new ClubDao_Impl(this);
        }
        return _clubDao;
      }
    }
  }

  // Same pattern. A caller on any thread receives the single SportDao_Impl stored in the field.
  @Override
  public SportDao getSportDao() {
    if (_sportDao != null) {
      return _sportDao;
    } else {
      synchronized(this) {
        if(_sportDao == null) {
          _sportDao = new SportDao_Impl(this);
        }
        return _sportDao;
      }
    }
  }

  // The inner null check makes construction happen at most once, even when several threads arrive
  // together.
  @Override
  public ProfilingGoalDao getProfilingGoalDao() {
    if (_profilingGoalDao != null) {
      return _profilingGoalDao;
    } else {
      synchronized(this) {
        if(_profilingGoalDao == null) {
          _profilingGoalDao = new ProfilingGoalDao_Impl(this);
        }
        return _profilingGoalDao;
      }
    }
  }

  // Once _trainingPlaceDao is set, it is never cleared or replaced by this class.
  @Override
  public TrainingPlaceDao getTrainingPlaceDao() {
    if (_trainingPlaceDao != null) {
      return _trainingPlaceDao;
    } else {
      synchronized(this) {
        if(_trainingPlaceDao == null) {
          _trainingPlaceDao = new TrainingPlaceDao_Impl(this);
        }
        return _trainingPlaceDao;
      }
    }
  }

  // Returns the cached MotivationDao, creating it under the shared lock only on the first call.
  @Override
  public MotivationDao getMotivationDao() {
    if (_motivationDao != null) {
      return _motivationDao;
    } else {
      synchronized(this) {
        if(_motivationDao == null) {
          _motivationDao = new MotivationDao_Impl(this);
        }
        return _motivationDao;
      }
    }
  }

  // Same once-only construction. The DAO receives this database instance.
  @Override
  public SubscriptionOptionDao getSubscriptionOptionDao() {
    if (_subscriptionOptionDao != null) {
      return _subscriptionOptionDao;
    } else {
      synchronized(this) {
        if(_subscriptionOptionDao == null) {
          _subscriptionOptionDao = new SubscriptionOptionDao_Impl(this);
        }
        return _subscriptionOptionDao;
      }
    }
  }

  // First call builds FilterDao_Impl while holding the lock on this database; later calls skip the
  // lock.
  @Override
  public FilterDao getFilterDao() {
    if (_filterDao != null) {
      return _filterDao;
    } else {
      synchronized(this) {
        if(_filterDao == null) {
          _filterDao = new FilterDao_Impl(this);
        }
        return _filterDao;
      }
    }
  }

  // Double-checked creation identical to the other getters.
  @Override
  public TrainingFilterDao getTrainingFilterDao() {
    if (_trainingFilterDao != null) {
      return _trainingFilterDao;
    } else {
      synchronized(this) {
        if(_trainingFilterDao == null) {
          _trainingFilterDao = new TrainingFilterDao_Impl(this);
        }
        return _trainingFilterDao;
      }
    }
  }

  // Returns one EpisodePlayerDao per database instance.
  @Override
  public EpisodePlayerDao getEpisodePlayerDao() {
    if (_episodePlayerDao != null) {
      return _episodePlayerDao;
    } else {
      synchronized(this) {
        if(_episodePlayerDao == null) {
          _episodePlayerDao = new EpisodePlayerDao_Impl(this);
        }
        return _episodePlayerDao;
      }
    }
  }

  // No table among the thirteen inline ones is named for trainings. The DAO is still created and
  // cached the same way.
  @Override
  public TrainingDao getTrainingDao() {
    if (_trainingDao != null) {
      return _trainingDao;
    } else {
      synchronized(this) {
        if(_trainingDao == null) {
          _trainingDao = new TrainingDao_Impl(this);
        }
        return _trainingDao;
      }
    }
  }

  // Built lazily under the database lock and cached in the volatile field.
  @Override
  public FavoriteDao getFavoriteDao() {
    if (_favoriteDao != null) {
      return _favoriteDao;
    } else {
      synchronized(this) {
        if(_favoriteDao == null) {
          _favoriteDao = new FavoriteDao_Impl(this);
        }
        return _favoriteDao;
      }
    }
  }

  // The offline store: machines
  @Override
  public MachineDao getMachineDao() {
    // The first call constructs MachineDao_Impl under the lock, and later calls return it from the
    // field without locking.
    if (_machineDao != null) {
      return _machineDao;
    } else {
      synchronized(this) {
        if(_machineDao == null) {
          _machineDao = new MachineDao_Impl(this);
        }
        return _machineDao;
      }
    }
  }

  // exercises
  @Override
  public ExerciseDao getExerciseDao() {
    // Returns the cached ExerciseDao when present and otherwise falls through to the locked
    // creation.
    if (_exerciseDao != null) {
      return _exerciseDao;
    } else {
      synchronized(this) {
        if(_exerciseDao == null) {
          _exerciseDao = new ExerciseDao_Impl(this);
        }
        return _exerciseDao;
      }
    }
  }

  // Same double-checked creation as every other getter.
  @Override
  public VariantDao getVariantDao() {
    if (_variantDao != null) {
      return _variantDao;
    } else {
      synchronized(this) {
        if(_variantDao == null) {
          _variantDao = new VariantDao_Impl(this);
        }
        return _variantDao;
      }
    }
  }

  // trainings

  // catalogue

  @Override
  public LevelDao getLevelDao() {
    // The first call builds LevelDao_Impl, and all later calls share that instance.
    if (_levelDao != null) {
      return _levelDao;
    } else {
      synchronized(this) {
        if(_levelDao == null) {
          _levelDao = new LevelDao_Impl(this);
        }
        return _levelDao;
      }
    }
  }

  // Lazily created and cached, guarded by the same lock as the other DAO getters.
  @Override
  public BodyZoneDao getBodyZoneDao() {
    if (_bodyZoneDao != null) {
      return _bodyZoneDao;
    } else {
      synchronized(this) {
        if(_bodyZoneDao == null) {
          _bodyZoneDao = new BodyZoneDao_Impl(this);
        }
        return _bodyZoneDao;
      }
    }
  }

  // The inner check repeats the outer one so that a thread that waited on the lock reuses the DAO
  // built by the thread before it.
  @Override
  public DurationDao getDurationDao() {
    if (_durationDao != null) {
      return _durationDao;
    } else {
      synchronized(this) {
        if(_durationDao == null) {
          _durationDao = new DurationDao_Impl(this);
        }
        return _durationDao;
      }
    }
  }

  // The last getter. It follows the same double-checked locking, so a new DAO type added to this
  // class needs a volatile field, a getter like this one and an entry in
  // getRequiredTypeConverters.
  @Override
  public OfflineDao getOfflineDao() {
    if (_offlineDao != null) {
      return _offlineDao;
    } else {
      synchronized(this) {
        if(_offlineDao == null) {
          _offlineDao = new OfflineDao_Impl(this);
        }
        return _offlineDao;
      }
    }
  }
}
