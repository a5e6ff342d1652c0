/*
 * Implements the course detail screen's non-satisfaction callback, where asking for more
 * suggestions does nothing.
 */
package fr.elnobex.neoness.app.ui.detail.groupcourse

import fr.elnobex.neoness.app.ui.satisfaction.NotSatisfactionFragment

internal class CourseDetailNonSatisfactionListener : NotSatisfactionFragment.OnNonSatisfactionListener {
    override fun onMoreSuggestion() {

    }
}
