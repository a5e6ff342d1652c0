/*
 * Accepts the string from a gallery pick and does nothing with it.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

private object OnPicturePickedFromGalleryAction : (String) -> Unit {
    override fun invoke(p1: String) {}
}
