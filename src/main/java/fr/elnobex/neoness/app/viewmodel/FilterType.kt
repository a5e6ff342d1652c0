/*
 * Maps each filter choice to the lowercase string held in filterType.
 */
package fr.elnobex.neoness.app.viewmodel

enum class FilterType(val filterType: String) {
    Machine("machine"),
    Exercise("exercise"),
    Training("training"),
    GroupCourse("group_course"),
    FreeGroupCourse("free_group_course");
}
