package fr.elnobex.neoness.data.repository

/**View can be
 * training
 * machine
 * group course
 * exercise*/
enum class TrackView(var viewType: String) {
    /**
     * Each viewType is the snake_case string, e.g. GroupCourse carries "group_course".
     */
    Training("training"),
    Machine("machine"),
    GroupCourse("group_course"),
    Exercise("exercise")
}
