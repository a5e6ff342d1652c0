/*
 * Names the three profile tabs. Their declaration order defines their ordinals.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

enum class ProfileTab {
    MyProfile,
    MyPlanning,
    MyFormula
}
