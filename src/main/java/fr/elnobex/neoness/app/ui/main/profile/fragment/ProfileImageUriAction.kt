/*
 * Stores the received image Uri on the fragment as its profile image Uri, even when that Uri is
 * null.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import android.net.Uri

private class ProfileImageUriAction(private val fragment: MyProfileFragment) : (Uri?) -> Unit {
    override fun invoke(uri: Uri?) {
        fragment.profileImageUri = uri
    }
}
