/*
 * Shows a message as a short toast.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import android.widget.Toast

private class ShowToastAction(private val fragment: MyProfileFragment) : (String) -> Unit {
    override fun invoke(message: String) {
        // requireContext throws if the fragment is not attached when this runs.
        Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}
