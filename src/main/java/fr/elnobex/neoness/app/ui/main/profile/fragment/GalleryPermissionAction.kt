/*
 * Click handler that asks the profile fragment for permission to read external storage, using the
 * request code given at construction.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import android.Manifest
import android.view.View

class GalleryPermissionAction(private val fragment: MyProfileFragment, private val requestCode: Int) :
    (View) -> Unit {
    override fun invoke(p1: View) {
        fragment.askPermission(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            requestCode
        )
    }
}
