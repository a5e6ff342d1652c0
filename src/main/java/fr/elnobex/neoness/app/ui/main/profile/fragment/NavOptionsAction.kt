/*
 * Applies the slide animations from AnimAction to the navigation options built with this builder.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import androidx.navigation.NavOptionsBuilder

private object NavOptionsAction : (NavOptionsBuilder) -> Unit {
    override fun invoke(navOptionsBuilder: NavOptionsBuilder) {
        navOptionsBuilder.anim(AnimAction)
    }
}
