/*
 * Wraps a Kotlin lambda in an OnTabClickListener so callers can attach a tab click handler without
 * writing an object.
 */
@file:JvmName("NeonessBottomAppTabBarKt")

package fr.elnobex.neoness.app.view

import fr.elnobex.neoness.app.view.NeonessBottomAppTabBar.NeonessTabView

fun NeonessBottomAppTabBar.attachOnTabClickListener(
    block: (NeonessTabView) -> Unit
) = attachOnTabClickListener(
    onTabClickListener = object : NeonessBottomAppTabBar.OnTabClickListener {
        override fun onTabClick(tab: NeonessTabView) = block(tab)
    }
)
