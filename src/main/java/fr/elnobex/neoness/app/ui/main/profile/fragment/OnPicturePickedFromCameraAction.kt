/*
 * Accepts the string from a camera pick and does nothing with it.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

private object OnPicturePickedFromCameraAction : (String) -> Unit {
    override fun invoke(p1: String) {}
}
