/*
 * Builds Gson JsonArray payloads from profiling clubs, machines and items, and copies lists into
 * new ArrayList instances. The id arrays keep input order and duplicates, and getMachinesArray
 * drops only machines whose id is 0. getSportsArray nests, for each sport, an object holding its
 * id and the first speciality of every matching selected entry. The Int and Long helpers wrap a
 * single value in a one-element array.
 */
package fr.elnobex.neoness.app.view.extension

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.ProfilingClub
import fr.elnobex.neoness.data.model.ProfilingItem

fun List<ProfilingClub>.getClubsArray(): JsonArray {
    val clubsJsonArray = JsonArray()
    this.forEach { club ->
        clubsJsonArray.add(club.id)
    }
    return clubsJsonArray
}

fun List<MinimalMachine>.getMachinesArray(): JsonArray {
    val machinesArray = JsonArray()
    this.forEach { machine ->
        if (machine.id != 0) machinesArray.add(machine.id)
    }
    return machinesArray
}

fun List<ProfilingItem>.getProfilingItemIdArray(): JsonArray {
    val profilingItemArray = JsonArray()
    this.forEach { profilingItem ->
        profilingItemArray.add(profilingItem.id)
    }
    return profilingItemArray
}


/**
 * For example, two selected entries with the sport's id, holding specialities [a, b] and [c], give
 * [a, c]. Entries with null or empty specialities add nothing, and a null selection leaves every
 * array empty.
 */
fun List<ProfilingItem>.getSportsArray(
    selectedSpecialitiesList: List<ProfilingItem>?
): JsonArray {
    val itemArray = JsonArray()
    this.forEach { sport ->
        val sportObj = JsonObject()
        sportObj.addProperty("id", sport.id)

        val specialityArray = JsonArray()
        selectedSpecialitiesList
            ?.filter { it.id == sport.id }
            ?.forEach { item ->
                item.specialities?.takeIf { it.isNotEmpty() }
                    ?.also { specialityArray.add(it[0]) }
            }
        sportObj.add("specialities", specialityArray)

        itemArray.add(sportObj)
    }
    return itemArray
}

fun Int.getLevelsArray(): JsonArray {
    val levels = JsonArray()
    levels.add(this)
    return levels
}

fun Long.getScheduleArray(): JsonArray {
    val scheduleList = JsonArray()
    scheduleList.add(this)
    return scheduleList
}

/**
 * Each copy is a new ArrayList with the same element references in the same order.
 */
fun List<ProfilingItem>.getProfilingItemAsArrayList(): ArrayList<ProfilingItem> {
    val itemList = ArrayList<ProfilingItem>()
    this.forEach {
        itemList.add(it)
    }
    return itemList
}

fun List<ProfilingClub>.getProfilingClubAsArrayList(): ArrayList<ProfilingClub> {
    val clubList = ArrayList<ProfilingClub>()
    this.forEach {
        clubList.add(it)
    }
    return clubList
}

fun getMachineAsArrayList(machineList: List<MinimalMachine>): ArrayList<MinimalMachine> {
    val newMachineList = ArrayList<MinimalMachine>()
    machineList.forEach {
        newMachineList.add(it)
    }
    return newMachineList
}
