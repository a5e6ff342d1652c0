/*
 * Reads and writes the offline machine catalogue in Room: machine rows plus link tables to goals,
 * body zones, sports, levels, clubs and coaches. The two search methods build SQL text at runtime
 * and run it through the raw-query method getMachinesWithFilter. They then issue one body-zone
 * query per returned machine to build each MinimalMachine. The single-machine readers start from
 * getMachineById and add link rows as needed. Writers insert with IGNORE, so refreshing a machine
 * means calling deleteMachines first and then inserting it and its links again.
 */
package fr.elnobex.neoness.data.database.dao

import android.util.Log
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.database.scheme.MachineEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineBodyZoneEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineClubEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineCoachEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineGoalEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineLevelEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineSportEntity
import fr.elnobex.neoness.data.model.Machines
import fr.elnobex.neoness.data.model.MinimalMachine

@androidx.room.Dao
abstract class MachineDao {
    /**
     * Returns machines whose name matches filterQuery as a LIKE pattern, or every machine when it
     * is null. The five inner joins drop any machine that lacks a row in one of the link tables,
     * and DISTINCT folds the duplicate rows those joins produce. Each result costs one more query
     * for its body zones.
     */
    fun getMachineSearch(filterQuery: String?): List<MinimalMachine> {
        val machineJoin =
            "SELECT DISTINCT offline_machine.* FROM offline_machine " +
                    "INNER JOIN offline_machine_goal " +
                    "ON offline_machine_goal.machine_id = offline_machine.machine_id " +
                    "INNER JOIN offline_machine_body_zone " +
                    "ON offline_machine_body_zone.machine_id = offline_machine.machine_id " +
                    "INNER JOIN offline_machine_sport " +
                    "ON offline_machine_sport.machine_id = offline_machine.machine_id " +
                    "INNER JOIN offline_machine_level " +
                    "ON offline_machine_level.machine_id = offline_machine.machine_id " +
                    "INNER JOIN offline_machine_club " +
                    "ON offline_machine_club.machine_id = offline_machine.machine_id"
        // The WHERE clause carries a "?" only when a filter is given, and bindArgs is non-null in
        // exactly that case, so placeholders and arguments stay paired. Sorting on LOWER first
        // gives a case-insensitive order; the raw name only breaks ties.
        val str =
            machineJoin + (filterQuery?.let { " WHERE machine_name LIKE ?" }
                ?: "") + " ORDER BY LOWER(machine_name), machine_name ASC"
        Log.e("getMachinesWithFilter", str)
        // No % is added here, so the pattern matches whole names (ASCII case ignored) unless the
        // caller passes its own wildcards.
        val bindArgs: Array<Any>? = filterQuery?.let { arrayOf<Any>(toLikePattern(it)) }
        val machines = getMachinesWithFilter(SimpleSQLiteQuery(str, bindArgs))
        val machineList: MutableList<MinimalMachine> = mutableListOf()
        machines.forEach { m ->
            machineList.add(m.convertToMinimalMachineModel(getMachineBodyZones(m.id)))
        }
        return machineList
    }

    /**
     * Accepts a value wrapped as an SQL literal. For "'O''Brien'" it drops the outer quotes and
     * turns the doubled quote back into one, giving "O'Brien", because the value is bound as a
     * parameter and needs no quoting. Any other text, including a lone "'", is returned unchanged.
     */
    private fun toLikePattern(filterQuery: String): String =
        if (filterQuery.length >= 2 && filterQuery.startsWith("'") && filterQuery.endsWith("'")) {
            filterQuery.substring(1, filterQuery.length - 1).replace("''", "'")
        } else filterQuery

    /**
     * A null object, or one with no usable arrays, yields no WHERE clause and so returns every
     * machine that has all five kinds of link row. Keys that are missing, JSON null or empty are
     * skipped. A value that is present must be an array of primitives readable by asString, or
     * Gson throws.
     */
    fun getMachinesByFilter(jsonObject: JsonObject?): List<MinimalMachine> {
        // Each non-empty filter array becomes an "IN (...)" condition, all joined with AND
        val bindArgs: MutableList<Any> = mutableListOf()
        // Each IN list adds its ids to bindArgs while joinToString emits one "?" per id. The
        // conditions below are appended in the same order (goals, body_zones, sports, levels,
        // clubs), so argument positions line up. Example: {"goals":[3,5],"clubs":[7]} gives "
        // WHERE offline_machine_goal.id IN (?,?) AND offline_machine_club.club_id IN (?)" with
        // arguments "3", "5", "7".
        val query = if (jsonObject != null) {
            val goals =
                if (jsonObject.has("goals") && !jsonObject.get("goals").isJsonNull &&
                    jsonObject.getAsJsonArray("goals").size() > 0
                ) {
                    "offline_machine_goal.id IN (" +
                            jsonObject.getAsJsonArray("goals").joinToString(",") { bindArgs.add(it.asString); "?" } + ")"
                } else ""
            val bodyZones =
                if (jsonObject.has("body_zones") && !jsonObject.get("body_zones").isJsonNull &&
                    jsonObject.getAsJsonArray("body_zones").size() > 0
                ) {
                    "offline_machine_body_zone.body_zone_id IN (" +
                            jsonObject.getAsJsonArray("body_zones").joinToString(",") { bindArgs.add(it.asString); "?" } + ")"
                } else ""
            val sports =
                if (jsonObject.has("sports") && !jsonObject.get("sports").isJsonNull &&
                    jsonObject.getAsJsonArray("sports").size() > 0
                ) {
                    "offline_machine_sport.id IN (" +
                            jsonObject.getAsJsonArray("sports").joinToString(",") { bindArgs.add(it.asString); "?" } + ")"
                } else ""
            val levels =
                if (jsonObject.has("levels") && !jsonObject.get("levels").isJsonNull &&
                    jsonObject.getAsJsonArray("levels").size() > 0
                ) {
                    "offline_machine_level.level_id IN (" +
                            jsonObject.getAsJsonArray("levels").joinToString(",") { bindArgs.add(it.asString); "?" } + ")"
                } else ""
            val clubs =
                if (jsonObject.has("clubs") && !jsonObject.get("clubs").isJsonNull &&
                    jsonObject.getAsJsonArray("clubs").size() > 0
                ) {
                    "offline_machine_club.club_id IN (" +
                            jsonObject.getAsJsonArray("clubs").joinToString(",") { bindArgs.add(it.asString); "?" } + ")"
                } else ""
            // Reordering these adds without reordering the blocks above would misalign the
            // placeholders and bindArgs.
            val conditions: MutableList<String> = mutableListOf()
            if (goals.isNotEmpty()) conditions.add(goals)
            if (bodyZones.isNotEmpty()) conditions.add(bodyZones)
            if (sports.isNotEmpty()) conditions.add(sports)
            if (levels.isNotEmpty()) conditions.add(levels)
            if (clubs.isNotEmpty()) conditions.add(clubs)
            // The joinToString prefix puts " WHERE " once, before the first condition.
            if (conditions.isNotEmpty()) conditions.joinToString(" AND ", " WHERE ") else ""
        } else ""
        val machineJoin =
            "SELECT DISTINCT offline_machine.* FROM offline_machine " +
                    "INNER JOIN offline_machine_goal " +
                    "ON offline_machine_goal.machine_id = offline_machine.machine_id " +
                    "INNER JOIN offline_machine_body_zone " +
                    "ON offline_machine_body_zone.machine_id = offline_machine.machine_id " +
                    "INNER JOIN offline_machine_sport " +
                    "ON offline_machine_sport.machine_id = offline_machine.machine_id " +
                    "INNER JOIN offline_machine_level " +
                    "ON offline_machine_level.machine_id = offline_machine.machine_id " +
                    "INNER JOIN offline_machine_club " +
                    "ON offline_machine_club.machine_id = offline_machine.machine_id"
        val str = machineJoin + query + " ORDER BY LOWER(machine_name), machine_name ASC"
        Log.e("getMachinesWithFilter", str)
        // bindArgs may be empty here; the query then has no placeholders.
        return getMachinesWithFilter(
            SimpleSQLiteQuery(str, bindArgs.toTypedArray()),
        )
            .map {
                it.convertToMinimalMachineModel(
                    getMachineBodyZones(it.id),
                )
            }
    }

    /**
     * Room maps the rows of whatever query is passed in; both methods above select
     * offline_machine.* so that the columns fit OfflineMachineEntity.
     */
    @RawQuery
    abstract fun getMachinesWithFilter(
        query: SupportSQLiteQuery,
    ): List<OfflineMachineEntity>

    /**
     * Reads only the machine row and its body zones; getMachine reads every link table.
     */
    fun getMinimalMachineById(machineId: Int): MinimalMachine {
        val machine: OfflineMachineEntity = getMachineById(machineId)
        return machine.convertToMinimalMachineModel(getMachineBodyZones(machineId))
    }

    fun getOnlyMachineById(machineId: Int): MachineEntity {
        val machine: OfflineMachineEntity = getMachineById(machineId)
        return machine.convertToOnlyMachineEntityModel()
    }

    /**
     * Runs seven queries one after another, not inside a transaction. Coach, level and sport are
     * read as single rows: when several rows match, Room returns the first one.
     */
    fun getMachine(machineId: Int): Machines {
        val machine: OfflineMachineEntity = getMachineById(machineId)
        return machine.convertToMachineModel(
            getMachineBodyZones(machine.id), getMachineCoach(machine.id),
            getMachineClubs(machine.id), getMachineGoals(machine.id), getMachineLevel(machine.id),
            getMachineSport(machine.id),
        )
    }

    /**
     * Plain list with no join, so unlike the search methods it includes machines that have no link
     * rows.
     */
    @Query("SELECT * FROM offline_machine ORDER BY LOWER(machine_name), machine_name ASC")
    abstract fun getMachines(): List<OfflineMachineEntity>

    @Query("SELECT * FROM offline_machine WHERE machine_id = :machineId")
    abstract fun getMachineById(machineId: Int): OfflineMachineEntity

    @Query("SELECT * FROM offline_machine_body_zone WHERE machine_id = :machineId")
    abstract fun getMachineBodyZones(machineId: Int): List<OfflineMachineBodyZoneEntity>

    @Query("SELECT * FROM offline_machine_coach WHERE machine_id = :machineId")
    abstract fun getMachineCoach(machineId: Int): OfflineMachineCoachEntity

    @Query("SELECT * FROM offline_machine_club WHERE machine_id = :machineId")
    abstract fun getMachineClubs(machineId: Int): List<OfflineMachineClubEntity>

    @Query("SELECT * FROM offline_machine_goal WHERE machine_id = :machineId")
    abstract fun getMachineGoals(machineId: Int): List<OfflineMachineGoalEntity>

    @Query(
        "SELECT * FROM offline_machine_level WHERE machine_id = :machineId",
    )
    abstract fun getMachineLevel(machineId: Int): OfflineMachineLevelEntity

    @Query(
        "SELECT * FROM offline_machine_sport WHERE machine_id = :machineId",
    )
    abstract fun getMachineSport(machineId: Int): OfflineMachineSportEntity


    /**
     * IGNORE keeps an already stored row with the same key untouched, so these inserts add new
     * rows but never update existing ones.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertMachine(machines: Array<out OfflineMachineEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertMachineBodyZone(
        machineGoals: Array<out OfflineMachineBodyZoneEntity>,
    )

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertMachineClub(clubs: Array<out OfflineMachineClubEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertMachineCoach(coaches: Array<out OfflineMachineCoachEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertMachineGoal(machineGoals: Array<out OfflineMachineGoalEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertMachineLevel(sports: Array<out OfflineMachineLevelEntity>)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun insertMachineSport(sports: Array<out OfflineMachineSportEntity>)

    /**
     * Their link rows go too (ON DELETE CASCADE), so a re-synced machine can be inserted anew.
     */
    @Query("DELETE FROM offline_machine WHERE machine_id IN (:machineIds)")
    abstract suspend fun deleteMachines(machineIds: List<Int>)

}
