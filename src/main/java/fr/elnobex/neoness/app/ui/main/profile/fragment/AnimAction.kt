/*
 * Supplies the four slide animations for a navigation action: pushed screens enter from the right,
 * and popped screens come back from the left.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import androidx.navigation.AnimBuilder
import fr.elnobex.neoness.R

internal object AnimAction : (AnimBuilder) -> Unit {
    override fun invoke(animBuilder: AnimBuilder) {
        with(animBuilder) {
            enter = R.anim.enter_from_right
            exit = R.anim.exit_to_left
            popEnter = R.anim.enter_from_left
            popExit = R.anim.exit_to_right
        }
    }
}
