/*
 * Satisfaction listener whose more-suggestion callback has an empty body.
 */
package fr.elnobex.neoness.app.ui.training

import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment

class NegativeClickedNonSatisfactionListener : NotSatisfactionFragment.OnNonSatisfactionListener {

    override fun onMoreSuggestion() {
    }

}
