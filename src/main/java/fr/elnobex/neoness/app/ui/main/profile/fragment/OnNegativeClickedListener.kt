/*
 * Listener for the non-satisfaction screen whose onMoreSuggestion callback does nothing.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment

private class OnNegativeClickedListener :
    NotSatisfactionFragment.OnNonSatisfactionListener {
    override fun onMoreSuggestion() {}
}
