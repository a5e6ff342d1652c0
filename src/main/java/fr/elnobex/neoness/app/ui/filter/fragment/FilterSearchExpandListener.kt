/*
 * Lets a menu item's action view both expand and collapse, because each callback returns true.
 */
package fr.elnobex.neoness.app.ui.filter.fragment

import android.view.MenuItem

class FilterSearchExpandListener : MenuItem.OnActionExpandListener {
    override fun onMenuItemActionExpand(item: MenuItem): Boolean {
        return true
    }

    override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
        return true
    }
}
