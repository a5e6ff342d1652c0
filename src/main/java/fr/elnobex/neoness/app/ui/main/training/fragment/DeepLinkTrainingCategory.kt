/*
 * Pairs each training category with a fixed string key held in value.
 */
package fr.elnobex.neoness.app.ui.main.training.fragment

enum class DeepLinkTrainingCategory(val value: String) {
    Goal("goal"),
    Sport("sport"),
    BodyZones("body_part"),
    Place("place"),
    Duration("duration")
}
