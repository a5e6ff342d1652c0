/*
 * Pairs each training filter kind with its string key in filterType.
 */
package fr.elnobex.neoness.app.viewmodel

/**
 * The available filter type
 */
enum class TrainingFilterType(val filterType: String) {
    Goal(filterType = "goals"),
    Sport(filterType = "sports"),
    BodyZone(filterType = "body_zones"),
    Duration(filterType = "duration"),
    TrainingPlace(filterType = "place"),
}
