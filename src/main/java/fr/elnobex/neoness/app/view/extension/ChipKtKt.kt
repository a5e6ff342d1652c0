/*
 * Styles a Chip as a filter chip. It gets a wrapped width with a 40 dp height, a chip drawable
 * loaded from XML, and a text appearance chosen by API level.
 */
package fr.elnobex.neoness.app.view.extension

import android.os.Build
import android.view.ViewGroup
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import fr.elnobex.neoness.R

fun Chip.getFilterChip() {
    // Replaces any existing layout params with plain ViewGroup ones.
    layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        dp(40))
    setChipDrawable(ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
    // Kotlin resolves this to the more specific Chip overload below rather than the TextView one.
    setTextAppearanceCompat(R.style.Neoness_Details_TextAppearance_Chip)
}

fun Chip.setTextAppearanceCompat(res: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        setTextAppearance(res)
    } else {
        setTextAppearance(context, res)
    }
}
