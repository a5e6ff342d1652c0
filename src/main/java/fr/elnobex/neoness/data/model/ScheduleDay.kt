/*
 * Models one weekday's availability as four period flags and packs a whole week into a single
 * Long. Each day becomes a 7-bit chunk, with its day number in the top three bits and morning,
 * noon, afternoon and evening in the low four. serialize concatenates seven chunks and deserialize
 * splits them back, relying on the day number inside each chunk to restore the order.
 */
package fr.elnobex.neoness.data.model

class ScheduleDay private constructor() {
    var day: Int = 1
        private set
    var morning: Boolean = false
    var noon: Boolean = false
    var afternoon: Boolean = false
    var evening: Boolean = false

    companion object {
        private const val BITMASK_EVENING = 0b000_0001
        private const val BITMASK_AFTERNOON = 0b000_0010
        private const val BITMASK_NOON = 0b000_0100
        private const val BITMASK_MORNING = 0b000_1000

        private const val BITMASK_FULL = 0b111_1111L

        private const val SHIFTS_DAY = 7
        private const val SHIFTS_DAY_OF_WEEK = 4

        /**
         * Builds days 1 to 7 with no period set, keyed by day number.
         */
        fun createScheduler(): Map<Int, ScheduleDay> {
            return (1..7)
                .map { ScheduleDay(it, false, false, false, false) }
                .associateBy { it.day }
        }

        /**
         * The order 2..7 then 1 puts day 2 in the highest chunk and day 1 in the lowest 7 bits,
         * using 49 bits in all; the list must hold exactly seven days.
         */
        fun serialize(data: List<ScheduleDay>): Long {
            if (data.size != 7) throw IllegalArgumentException("Must a be complete week (size!=7)")

            // The first day of the sorted week is moved to the end
            val newValues = (data)
                .sortedBy { it.day }
                .toMutableList()
                .apply { add(this.removeAt(0)) }

            @Suppress("DuplicatedCode")
            var value = 0L
            // Each step shifts the days already packed up by one chunk before or-ing in the next
            // day.
            newValues.forEach {
                value = value shl 7
                value = value or it.rawValue.toLong()
            }
            return value
        }

        fun deserialize(serializedData: Long): List<ScheduleDay> {
            var currentSerializedData = serializedData
            val currentData = mutableListOf<ScheduleDay>()
            repeat(7) {
                // Reads the lowest chunk first, so day 1 comes out first, then day 7 down to 2;
                // the sort on return puts them back in the order 1..7. A zero chunk gives day 0
                // with no period set.
                val value = (currentSerializedData and (BITMASK_FULL)).toInt()
                currentSerializedData = currentSerializedData shr 7
                currentData.add(ScheduleDay(value))
            }
            return currentData.sortedBy { it.day }
        }

        fun atLeastOnePeriodSet(data: List<ScheduleDay>): Boolean {
            if (data.size != 7) throw IllegalArgumentException("Must a be complete week (size!=7)")
            return data.any { it.morning || it.noon || it.afternoon || it.evening }
        }

        /**
         * Adds up the set periods across all days; an empty list makes reduce throw.
         */
        fun totalCountOfOnePeriodSet(scheduler: List<ScheduleDay>) =
            scheduler.map { listOf(it.morning, it.noon, it.afternoon, it.evening).count { c -> c } }
                .reduce { acc, count -> acc + count }
    }

    /**
     * Decodes one chunk: day 1 with only morning set is 24, since 1 shl 4 is 16 and the morning
     * bit is 8.
     */
    constructor(data: Int) : this() {
        day = data shr SHIFTS_DAY_OF_WEEK
        morning = ((data and BITMASK_MORNING) == BITMASK_MORNING)
        noon = ((data and BITMASK_NOON) == BITMASK_NOON)
        afternoon = ((data and BITMASK_AFTERNOON) == BITMASK_AFTERNOON)
        evening = ((data and BITMASK_EVENING) == BITMASK_EVENING)
    }

    constructor(day: Int, morning: Boolean, noon: Boolean, afternoon: Boolean, evening: Boolean) : this() {
        this.day = day
        this.morning = morning
        this.noon = noon
        this.afternoon = afternoon
        this.evening = evening
    }

    val rawValue: Int
        get() {
            var data = 0
            if (morning) data = data or BITMASK_MORNING
            if (noon) data = data or BITMASK_NOON
            if (afternoon) data = data or BITMASK_AFTERNOON
            if (evening) data = data or BITMASK_EVENING

            data = data or (day shl SHIFTS_DAY_OF_WEEK)
            return data
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScheduleDay) return false
        return day == other.day &&
            morning == other.morning &&
            noon == other.noon &&
            afternoon == other.afternoon &&
            evening == other.evening
    }

    override fun hashCode(): Int =
        (((day * 31 + morning.hashCode()) * 31 + noon.hashCode()) * 31 + afternoon.hashCode()) * 31 +
            evening.hashCode()

    override fun toString(): String =
        "ScheduleDay(day=$day, morning=$morning, noon=$noon, afternoon=$afternoon, evening=$evening)"
}
