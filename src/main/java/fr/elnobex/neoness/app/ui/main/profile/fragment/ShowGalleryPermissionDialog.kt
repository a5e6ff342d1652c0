/*
 * Shows a gallery access dialog with the given description text. Its OK button requests storage
 * read permission with the given request code.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.createDialog

fun showGalleryPermissionDialog(
    fragment: MyProfileFragment,
    description: Int,
    requestCode: Int
) {
    // If the fragment is not attached, its context is null and nothing appears.
    fragment.context?.createDialog(
        R.string.permission_gallery_access_dialog_title,
        description,
        android.R.string.ok,
        R.color.primaryColor,
        GalleryPermissionAction(
            fragment = fragment,
            requestCode = requestCode
        ),
        null
    )
}
