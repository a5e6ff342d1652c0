/*
 * Click handler that asks the profile fragment for camera permission, using the request code it
 * was built with.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import android.Manifest
import android.view.View

class CameraPermissionAction(private val fragment: MyProfileFragment, private val requestCode: Int) : (View) -> Unit {
    override fun invoke(p1: View) {
        fragment.askPermission(arrayOf(Manifest.permission.CAMERA), requestCode)
    }
}
