/*
 * Applies a loaded page of past events. It stores the next-page link on the fragment and passes
 * the events to the tab adapter.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import fr.elnobex.neoness.data.model.PastEvent

private class PastEventsPageAction(private val fragment: MyProfileFragment) :
    (Pair<PastEvent, String?>?) -> Unit {
    override fun invoke(pastEventPageNavigation: Pair<PastEvent, String?>?) {
        // A null pair is ignored.
        if (pastEventPageNavigation != null) {
            // Both a real null and the literal text "null" mean there is no next page.
            fragment.nextUrlPlanningPast =
                if (pastEventPageNavigation.second == "null") null else pastEventPageNavigation.second
            fragment.tabAdapter.updatePastEvents(pastEventPageNavigation.first, true)
        }
    }
}
