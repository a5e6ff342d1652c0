/*
 * Declares the app's Room database at schema version 11, with thirteen entity tables, one
 * database-wide type converter and one abstract getter per DAO, which Room's generated subclass
 * implements. Eleven of those DAOs are also exposed as Kotlin properties that simply call the
 * matching getter. The companion object, a Provider of NeonessDatabase, builds the instance in
 * create(args). That method requires a Context as the first argument, opens the file Neoness.db
 * and registers migrations that carry an older file step by step up to version 11. Callers take
 * DAOs from the built instance and run their queries through them.
 */
package fr.elnobex.neoness.data.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import fr.elnobex.neoness.data.database.converter.CalendarConverter
import fr.elnobex.neoness.data.database.dao.BodyZoneDao
import fr.elnobex.neoness.data.database.dao.ClubDao
import fr.elnobex.neoness.data.database.dao.DurationDao
import fr.elnobex.neoness.data.database.dao.EpisodePlayerDao
import fr.elnobex.neoness.data.database.dao.ExerciseDao
import fr.elnobex.neoness.data.database.dao.FavoriteDao
import fr.elnobex.neoness.data.database.dao.FilterDao
import fr.elnobex.neoness.data.database.dao.InstallationDao
import fr.elnobex.neoness.data.database.dao.MachineDao
import fr.elnobex.neoness.data.database.dao.LevelDao
import fr.elnobex.neoness.data.database.dao.MotivationDao
import fr.elnobex.neoness.data.database.dao.OAuthTokenDao
import fr.elnobex.neoness.data.database.dao.OfflineDao
import fr.elnobex.neoness.data.database.dao.ProfilingGoalDao
import fr.elnobex.neoness.data.database.dao.SportDao
import fr.elnobex.neoness.data.database.dao.SubscriptionOptionDao
import fr.elnobex.neoness.data.database.dao.TrainingDao
import fr.elnobex.neoness.data.database.dao.TrainingFilterDao
import fr.elnobex.neoness.data.database.dao.TrainingPlaceDao
import fr.elnobex.neoness.data.database.dao.UserDao
import fr.elnobex.neoness.data.database.dao.VariantDao
import fr.elnobex.neoness.data.database.migration.Migration1To2
import fr.elnobex.neoness.data.database.migration.Migration2To3
import fr.elnobex.neoness.data.database.migration.Migration3To4
import fr.elnobex.neoness.data.database.migration.Migration4To5
import fr.elnobex.neoness.data.database.migration.Migration5To6
import fr.elnobex.neoness.data.database.migration.Migration6To7
import fr.elnobex.neoness.data.database.migration.Migration7To8
import fr.elnobex.neoness.data.database.migration.Migration8To9
import fr.elnobex.neoness.data.database.migration.Migration9To10
import fr.elnobex.neoness.data.database.migration.Migration10To11
import fr.elnobex.neoness.data.database.scheme.EpisodePlayerEntity
import fr.elnobex.neoness.data.database.scheme.FilterEntity
import fr.elnobex.neoness.data.database.scheme.InstallationEntity
import fr.elnobex.neoness.data.database.scheme.MotivationEntity
import fr.elnobex.neoness.data.database.scheme.OAuthTokenEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingEntity
import fr.elnobex.neoness.data.database.scheme.OfflineFavoriteEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingPlaceEntity
import fr.elnobex.neoness.data.database.scheme.ProfilingGoalEntity
import fr.elnobex.neoness.data.database.scheme.SportEntity
import fr.elnobex.neoness.data.database.scheme.SubscriptionOptionEntity
import fr.elnobex.neoness.data.database.scheme.TrainingFilterEntity
import fr.elnobex.neoness.data.database.scheme.UserClubEntity
import fr.elnobex.neoness.data.utility.Provider

/**
 * List of implementations of Dao used by data sources to access the database.
 */
@Database(
        entities = [
            MotivationEntity::class,
            SubscriptionOptionEntity::class,
            ProfilingGoalEntity::class,
            SportEntity::class,
            UserClubEntity::class,
            TrainingFilterEntity::class,
            FilterEntity::class,
            EpisodePlayerEntity::class,
            InstallationEntity::class,
            OAuthTokenEntity::class,
            OfflineTrainingEntity::class,
            OfflineTrainingPlaceEntity::class,
            OfflineFavoriteEntity::class
        ],
        version = 11
)
/**
 * Because CalendarConverter is registered at database level, its conversions apply to every entity
 * and every DAO query here, not just to one table.
 */
@TypeConverters(CalendarConverter::class)
abstract class NeonessDatabase : RoomDatabase() {
    /**
     * Room generates the body of each abstract getter, and every DAO it returns runs its queries
     * against this database instance.
     */
    abstract fun getMotivationDao(): MotivationDao
    abstract fun getSubscriptionOptionDao(): SubscriptionOptionDao
    abstract fun getProfilingGoalDao(): ProfilingGoalDao
    abstract fun getSportDao(): SportDao
    /**
     * ClubDao works on the user_club table of UserClubEntity, one of the entities listed above.
     */
    abstract fun getClubDao(): ClubDao
    abstract fun getTrainingFilterDao(): TrainingFilterDao
    abstract fun getFilterDao(): FilterDao
    abstract fun getEpisodePlayerDao(): EpisodePlayerDao
    abstract fun getInstallationDao(): InstallationDao
    abstract fun getOAuthTokenDao(): OAuthTokenDao
    abstract fun getTrainingPlaceDao(): TrainingPlaceDao
    abstract fun getTrainingDao(): TrainingDao
    abstract fun getUserDao(): UserDao
    abstract fun getFavoriteDao(): FavoriteDao

    // The offline store (Migration10To11): machines
    abstract fun getMachineDao(): MachineDao

    // exercises
    abstract fun getExerciseDao(): ExerciseDao
    abstract fun getVariantDao(): VariantDao

    // trainings

    // catalogue
    abstract fun getLevelDao(): LevelDao
    /**
     * BodyZoneDao and the DurationDao below query the offline_body_zone and offline_duration
     * tables, and BodyZoneDao's getBodyZone also converts a row to BodyZoneEntity.
     */
    abstract fun getBodyZoneDao(): BodyZoneDao
    abstract fun getDurationDao(): DurationDao
    abstract fun getOfflineDao(): OfflineDao

    // Property-style access to the same DAOs (`database.userDao`); their JVM names differ from the
    // getters above, which NeonessDatabase_Impl overrides.
    val motivationDao: MotivationDao @JvmName("motivationDao") get() = getMotivationDao()
    val subscriptionOptionDao: SubscriptionOptionDao @JvmName("subscriptionOptionDao") get() = getSubscriptionOptionDao()
    val profilingGoalDao: ProfilingGoalDao @JvmName("profilingGoalDao") get() = getProfilingGoalDao()
    val sportDao: SportDao @JvmName("sportDao") get() = getSportDao()
    val clubDao: ClubDao @JvmName("clubDao") get() = getClubDao()
    val trainingFilterDao: TrainingFilterDao @JvmName("trainingFilterDao") get() = getTrainingFilterDao()
    val filterDao: FilterDao @JvmName("filterDao") get() = getFilterDao()
    val installationDao: InstallationDao @JvmName("installationDao") get() = getInstallationDao()
    val oAuthTokenDao: OAuthTokenDao @JvmName("oAuthTokenDao") get() = getOAuthTokenDao()
    val trainingPlaceDao: TrainingPlaceDao @JvmName("trainingPlaceDao") get() = getTrainingPlaceDao()
    /**
     * Only the eleven DAOs above have a property form. EpisodePlayerDao, TrainingDao, FavoriteDao
     * and every DAO from getMachineDao on are reached through their getters.
     */
    val userDao: UserDao @JvmName("userDao") get() = getUserDao()

    /**
     * Each call to create runs Room.databaseBuilder again and returns a new NeonessDatabase object
     * over the same file.
     */
    companion object : Provider<NeonessDatabase>() {
        // Room uses this file name in the app's database directory, so changing it makes the app
        // open a new empty database instead of the existing one with its stored rows.
        private const val DATABASE_NAME = "Neoness.db"

        // IllegalArgumentException is unchecked in Kotlin, so @Throws only records it in the JVM
        // signature for Java callers; both guard branches below throw it.
        @Throws(IllegalArgumentException::class)
        override fun create(args: Array<out Any?>): NeonessDatabase {
            // The migrations must chain without a gap from 1 up to the version declared in
            // @Database (11), or Room cannot upgrade an existing Neoness.db when it opens it.
            // Raising the version needs a new migration added after MIGRATION_10_11.
            return when {
                // This check comes first so that args[0] is never read from an empty array, which
                // would throw ArrayIndexOutOfBoundsException instead; for example,
                // create(emptyArray()) stops here.
                args.isEmpty() -> throw IllegalArgumentException("args must not be empty")
                // Only args[0] is inspected and any further elements are ignored:
                // create(arrayOf(context, 5)) builds normally, while create(arrayOf("x")) throws
                // here.
                args[0] !is Context -> throw IllegalArgumentException("args[0] is not Context")
                else -> Room.databaseBuilder((args[0] as Context), NeonessDatabase::class.java, DATABASE_NAME).addMigrations(
                        Migration1To2.MIGRATION_1_2,
                        Migration2To3.MIGRATION_2_3,
                        Migration3To4.MIGRATION_3_4,
                        Migration4To5.MIGRATION_4_5,
                        Migration5To6.MIGRATION_5_6,
                        Migration6To7.MIGRATION_6_7,
                        Migration7To8.MIGRATION_7_8,
                        Migration8To9.MIGRATION_8_9,
                        Migration9To10.MIGRATION_9_10,
                        Migration10To11.MIGRATION_10_11
                ).build()
            }
        }
    }
}
