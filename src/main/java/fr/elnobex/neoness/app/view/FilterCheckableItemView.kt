/*
 * Renders one selectable filter chip for either a ProfilingItem or a MinimalMachine, with a label,
 * an optional icon, an optional live badge and a check mark. The checked state lives in a private
 * flag; clicks, toggle and setChecked all go through updateLayout, which restyles the background,
 * check mark, label colour and icon, then notifies the single registered listener. Assigning item
 * redraws only the label and the icon. Icons are loaded with Glide, from a copy under the app's
 * external downloads directory when one exists and from the item's own path otherwise. itemType
 * and the two show flags are read only while the icon is drawn, so they take effect only if set
 * before item or before the next check change.
 */
package fr.elnobex.neoness.app.view

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Environment
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.Space

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatDrawable
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.app.viewmodel.TrainingFilterType
import fr.elnobex.neoness.data.model.MinimalMachine
import fr.elnobex.neoness.data.model.ProfilingItem

import java.io.File

/**
 * A ConstraintLayout that implements Checkable, so list code can drive it with isChecked,
 * setChecked and toggle. JvmOverloads produces the one, two and three argument constructors that
 * inflation from XML and creation from code expect.
 */
class FilterCheckableItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Checkable {
    /**
     * Backing store for the Checkable state. It starts unchecked, and every write to it is
     * followed by updateLayout so the visuals never lag behind.
     */
    private var _isChecked: Boolean = false
    /**
     * Expected to be a ProfilingItem or a MinimalMachine; any other value, including null, leaves
     * the label and icons as they were. The setter redraws the label first and then the icon, but
     * not the background or text colour, which follow the checked state.
     */
    var item: Any? = null
        set(value) {
            field = value
            updateText()
            updateIcon()
        }
    /**
     * Compared against the TrainingFilterType values to pick the image folder for a ProfilingItem.
     * It has no setter logic, so it must be assigned before item for the first icon to use it.
     */
    var itemType: Any? = null
    /**
     * Holds a single listener; registering a new one replaces the previous one.
     */
    private var onCheckedChangeListener: OnCheckedChangeListener? = null
    /**
     * Gates the ProfilingItem icon. The init block sets it to true after the first updateLayout,
     * so new chips show the icon unless a caller turns it off.
     */
    var canShowProfilingItemIcon = false
    /**
     * Gates the live badge for a ProfilingItem; even when true, the badge appears only if the item
     * reports isLive.
     */
    var canShowLiveIcon = false

    init {
        // Inflates the chip's children straight into this layout (attachToRoot is true), so the
        // findViewById lookups below search this view's own hierarchy.
        LayoutInflater.from(context).inflate(R.layout.view_filter_checkable_item, this, true)
        // Fills the parent's width and wraps the height; a parent that gives its own layout params
        // when the chip is added replaces these.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Horizontal padding of 16dp and vertical padding of 12dp, converted to pixels by the dp
        // extension.
        setPadding(dp(16), dp(12), dp(16), dp(12))
        // Each tap flips the state through toggle, so a click also restyles the chip and fires the
        // listener.
        setOnClickListener { toggle() }
        // Draws the unchecked look right away. No listener is set yet and item is still null, so
        // this call only styles the background, hides the check mark and sets the label colour.
        updateLayout()
        canShowProfilingItemIcon = true
    }

    /**
     * Reads the private flag so the Checkable contract and the update methods share one source of
     * truth.
     */
    override fun isChecked(): Boolean = _isChecked

    /**
     * Flips the state: unchecked becomes checked and checked becomes unchecked, then the chip is
     * restyled and the listener is told the new value.
     */
    override fun toggle() {
        _isChecked = !_isChecked
        updateLayout()
    }

    /**
     * Stores the given state and restyles. The listener fires even when the value is the same as
     * before, so listeners should cope with repeated calls.
     */
    override fun setChecked(checked: Boolean) {
        _isChecked = checked
        updateLayout()
    }

    /**
     * Stores the callback that updateLayout calls after every state change; onCheckChange below
     * wraps a lambda into this.
     */
    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener) {
        onCheckedChangeListener = listener
    }

    /**
     * Applies every state-dependent visual in a fixed order and only then notifies the listener,
     * so a listener that reads the chip sees it already restyled.
     */
    private fun updateLayout() {
        updateBackground()
        updateCheckImage()
        updateTextColor()
        updateIcon()

        // The safe call skips notification while no listener is registered, which includes the
        // call made from init.
        onCheckedChangeListener?.onCheckedChanged(this, _isChecked)
    }

    // Images are loaded from the downloads folder when cached there, otherwise from their remote path
    private fun updateIcon() {
        // Dispatches on the runtime type of item; each branch makes its own image view visible and
        // hides the others that do not apply.
        item.let { item ->
            when (item) {
                is ProfilingItem -> {
                    // A ProfilingItem never uses the machine photo, so that view is hidden.
                    findViewById<AppCompatImageView>(R.id.filter_machine_image_view).isGone = true

                    // When the flag is off, the icon view is hidden in the else branch further
                    // down.
                    if (canShowProfilingItemIcon) {
                        findViewById<AppCompatImageView>(R.id.filter_icon_image_view).isVisible =
                            true

                        // Inside this apply block, Glide loads into the same view the block works
                        // on. The checked state picks the active artwork and the unchecked state
                        // picks the inactive artwork.
                        findViewById<AppCompatImageView>(R.id.filter_icon_image_view).apply {
                            isVisible = true

                            (this@FilterCheckableItemView.item as ProfilingItem).let { profilingItem ->
                                if (isChecked) {
                                    // Only the four TrainingFilterType cases load an image; any
                                    // other itemType leaves whatever image the view already shows.
                                    when (itemType) {
                                        TrainingFilterType.Goal -> {
                                            // Keeps only the text after the last slash, for
                                            // example images/goal.png gives goal.png. A path
                                            // without a slash gives lastIndexOf of -1, so the
                                            // substring starts at 0 and keeps the whole value.
                                            val imageFileName: String? =
                                                profilingItem.imageActive.let { imagePath ->
                                                    imagePath?.substring(
                                                        imagePath.lastIndexOf(
                                                            "/"
                                                        ) + 1
                                                    )
                                                }
                                            // Builds the local candidate under the app's external
                                            // downloads directory, here Goals/Active/goal.png for
                                            // the example above.
                                            File(
                                                context.getExternalFilesDir(
                                                    Environment.DIRECTORY_DOWNLOADS
                                                ), "/Goals/Active/$imageFileName"
                                            ).let { file ->
                                                GlideApp.with(findViewById<ImageView>(R.id.filter_icon_image_view))
                                                    .load(
                                                        if (file.exists()) {
                                                            // A file that exists on disk wins, so a stored copy
                                                            // is shown without going to the remote path.
                                                            file.path
                                                        } else {
                                                            // Falls back to the item's own active image path,
                                                            // which Glide loads as given.
                                                            profilingItem.imageActive
                                                        }
                                                    )
                                                    .into(findViewById<ImageView>(R.id.filter_icon_image_view))
                                            }
                                        }
                                        // Same lookup as the Goal case, but under the
                                        // Sports/Active folder.
                                        TrainingFilterType.Sport -> {
                                            val imageFileName: String? =
                                                profilingItem.imageActive.let { imagePath ->
                                                    imagePath?.substring(
                                                        imagePath.lastIndexOf(
                                                            "/"
                                                        ) + 1
                                                    )
                                                }
                                            File(
                                                context.getExternalFilesDir(
                                                    Environment.DIRECTORY_DOWNLOADS
                                                ), "/Sports/Active/$imageFileName"
                                            ).let { file ->
                                                GlideApp.with(findViewById<ImageView>(R.id.filter_icon_image_view))
                                                    .load(
                                                        if (file.exists()) {
                                                            file.path
                                                        } else {
                                                            profilingItem.imageActive
                                                        }
                                                    )
                                                    .into(findViewById<ImageView>(R.id.filter_icon_image_view))
                                            }
                                        }
                                        // Body zones use a folder named BodyAreas rather than one
                                        // named after the enum value.
                                        TrainingFilterType.BodyZone -> {
                                            val imageFileName: String? =
                                                profilingItem.imageActive.let { imagePath ->
                                                    imagePath?.substring(
                                                        imagePath.lastIndexOf(
                                                            "/"
                                                        ) + 1
                                                    )
                                                }
                                            File(
                                                context.getExternalFilesDir(
                                                    Environment.DIRECTORY_DOWNLOADS
                                                ), "/BodyAreas/Active/$imageFileName"
                                            ).let { file ->
                                                GlideApp.with(findViewById<ImageView>(R.id.filter_icon_image_view))
                                                    .load(
                                                        if (file.exists()) {
                                                            file.path
                                                        } else {
                                                            profilingItem.imageActive
                                                        }
                                                    )
                                                    .into(findViewById<ImageView>(R.id.filter_icon_image_view))
                                            }
                                        }
                                        // Training places look under TrainingPlaces/Active with
                                        // the same file name rule.
                                        TrainingFilterType.TrainingPlace -> {
                                            val imageFileName: String? =
                                                profilingItem.imageActive.let { imagePath ->
                                                    imagePath?.substring(
                                                        imagePath.lastIndexOf(
                                                            "/"
                                                        ) + 1
                                                    )
                                                }
                                            File(
                                                context.getExternalFilesDir(
                                                    Environment.DIRECTORY_DOWNLOADS
                                                ), "/TrainingPlaces/Active/$imageFileName"
                                            ).let { file ->
                                                GlideApp.with(findViewById<ImageView>(R.id.filter_icon_image_view))
                                                    .load(
                                                        if (file.exists()) {
                                                            file.path
                                                        } else {
                                                            profilingItem.imageActive
                                                        }
                                                    )
                                                    .into(findViewById<ImageView>(R.id.filter_icon_image_view))
                                            }
                                        }
                                    }
                                } else {
                                    // Unchecked chips use imageInactive and the InActive
                                    // subfolders, keeping the four folder names used for the
                                    // checked state.
                                    when (itemType) {
                                        TrainingFilterType.Goal -> {
                                            // Same file name rule as the checked branch, applied
                                            // to the inactive image path.
                                            val imageFileName: String? =
                                                profilingItem.imageInactive.let { imagePath ->
                                                    imagePath?.substring(
                                                        imagePath.lastIndexOf(
                                                            "/"
                                                        ) + 1
                                                    )
                                                }
                                            // For the example file goal.png this checks
                                            // Goals/InActive/goal.png under the downloads
                                            // directory.
                                            File(
                                                context.getExternalFilesDir(
                                                    Environment.DIRECTORY_DOWNLOADS
                                                ), "/Goals/InActive/$imageFileName"
                                            ).let { file ->
                                                GlideApp.with(findViewById<ImageView>(R.id.filter_icon_image_view))
                                                    .load(
                                                        if (file.exists()) {
                                                            file.path
                                                        } else {
                                                            // Without a stored copy, Glide loads the inactive
                                                            // path as given.
                                                            profilingItem.imageInactive
                                                        }
                                                    )
                                                    .into(findViewById<ImageView>(R.id.filter_icon_image_view))
                                            }
                                        }
                                        // Sports inactive artwork comes from Sports/InActive.
                                        TrainingFilterType.Sport -> {
                                            val imageFileName: String? =
                                                profilingItem.imageInactive.let { imagePath ->
                                                    imagePath?.substring(
                                                        imagePath.lastIndexOf(
                                                            "/"
                                                        ) + 1
                                                    )
                                                }
                                            File(
                                                context.getExternalFilesDir(
                                                    Environment.DIRECTORY_DOWNLOADS
                                                ), "/Sports/InActive/$imageFileName"
                                            ).let { file ->
                                                GlideApp.with(findViewById<ImageView>(R.id.filter_icon_image_view))
                                                    .load(
                                                        if (file.exists()) {
                                                            file.path
                                                        } else {
                                                            profilingItem.imageInactive
                                                        }
                                                    )
                                                    .into(findViewById<ImageView>(R.id.filter_icon_image_view))
                                            }
                                        }
                                        // Body zone inactive artwork comes from
                                        // BodyAreas/InActive.
                                        TrainingFilterType.BodyZone -> {
                                            val imageFileName: String? =
                                                profilingItem.imageInactive.let { imagePath ->
                                                    imagePath?.substring(
                                                        imagePath.lastIndexOf(
                                                            "/"
                                                        ) + 1
                                                    )
                                                }
                                            File(
                                                context.getExternalFilesDir(
                                                    Environment.DIRECTORY_DOWNLOADS
                                                ), "/BodyAreas/InActive/$imageFileName"
                                            ).let { file ->
                                                GlideApp.with(findViewById<ImageView>(R.id.filter_icon_image_view))
                                                    .load(
                                                        if (file.exists()) {
                                                            file.path
                                                        } else {
                                                            profilingItem.imageInactive
                                                        }
                                                    )
                                                    .into(findViewById<ImageView>(R.id.filter_icon_image_view))
                                            }
                                        }
                                        // Training place inactive artwork comes from
                                        // TrainingPlaces/InActive.
                                        TrainingFilterType.TrainingPlace -> {
                                            val imageFileName: String? =
                                                profilingItem.imageInactive.let { imagePath ->
                                                    imagePath?.substring(
                                                        imagePath.lastIndexOf(
                                                            "/"
                                                        ) + 1
                                                    )
                                                }
                                            File(
                                                context.getExternalFilesDir(
                                                    Environment.DIRECTORY_DOWNLOADS
                                                ), "/TrainingPlaces/InActive/$imageFileName"
                                            ).let { file ->
                                                GlideApp.with(findViewById<ImageView>(R.id.filter_icon_image_view))
                                                    .load(
                                                        if (file.exists()) {
                                                            file.path
                                                        } else {
                                                            profilingItem.imageInactive
                                                        }
                                                    )
                                                    .into(findViewById<ImageView>(R.id.filter_icon_image_view))
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // When the flag is off, the icon view is hidden so it takes no layout
                        // space.
                        findViewById<AppCompatImageView>(R.id.filter_icon_image_view).isGone = true
                    }

                    // The live badge needs both this flag and isLive. Its artwork switches with
                    // the checked state to match the chip background.
                    if (canShowLiveIcon) {
                        // Made visible first, then hidden again a few lines down when the item is
                        // not live.
                        findViewById<AppCompatImageView>(R.id.is_live_image_view).isVisible = true

                        (this.item as ProfilingItem).let { profilingItem ->
                            if (profilingItem.isLive) {
                                findViewById<AppCompatImageView>(R.id.is_live_image_view).apply {
                                    isVisible = true

                                    if (isChecked) {
                                        // The active artwork is used on the filled, checked
                                        // background.
                                        setImageResource(R.drawable.ic_neoness_live_active)
                                    } else {
                                        setImageResource(R.drawable.ic_neoness_live)
                                    }
                                }
                            } else {
                                // A non-live item hides the badge even though the flag allows it.
                                findViewById<AppCompatImageView>(R.id.is_live_image_view).isGone =
                                    true
                            }
                        }
                    } else {
                        // With the flag off the badge is always hidden, whatever isLive says.
                        findViewById<AppCompatImageView>(R.id.is_live_image_view).isGone = true
                    }
                }
                is MinimalMachine -> {
                    // Machines show only their photo, so the profiling icon and the live badge are
                    // hidden.
                    findViewById<AppCompatImageView>(R.id.filter_icon_image_view).isGone = true
                    findViewById<AppCompatImageView>(R.id.filter_machine_image_view).isVisible =
                        true
                    findViewById<AppCompatImageView>(R.id.is_live_image_view).isGone = true

                    (this.item as MinimalMachine).let { machine ->
                        findViewById<AppCompatImageView>(R.id.filter_machine_image_view).apply {
                            // The stored copy is looked for under Machines/Photo using the text
                            // after the last slash of photo. Glide loads that file when it exists
                            // and the photo path as given otherwise.
                            File(
                                this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                                "/Machines/Photo/${machine.photo.substring(machine.photo.lastIndexOf("/") + 1)}"
                            ).let { file ->
                                GlideApp.with(this)
                                    .load(if (file.exists()) file.path else machine.photo)
                                    .into(this)
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Sets the label from the item's name; for any other item type the label keeps its current
     * text.
     */
    private fun updateText() {
        item.let { item ->
            when (item) {
                is ProfilingItem -> findViewById<AppCompatTextView>(R.id.filter_label).text = (this.item as ProfilingItem).name
                is MinimalMachine -> {
                    // The machine text appearance is applied before the text is set. Label colour
                    // is still decided by updateTextColor.
                    findViewById<AppCompatTextView>(R.id.filter_label).apply {
                        setTextAppearanceCompat(R.style.Neoness_Main_AllMachine_Name_TextAppearance)
                        text = (this@FilterCheckableItemView.item as MinimalMachine).name
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Each call builds a new drawable, so a checked chip is a filled primary-colour shape and an
     * unchecked chip is a white shape with a pale grey outline.
     */
    private fun updateBackground() {
        background = if (isChecked) {
            // RoundRectShape takes eight radii, an x and a y value for each of the four corners;
            // all are 20dp, and the null inset makes a filled rounded rectangle.
            ShapeDrawable(RoundRectShape(FloatArray(8) { dpF(20) }, null, null)).apply {
                paint.color = getCompatColor(R.color.primaryColor)
            }
        } else {
            // The unchecked look passes the same rounded shape to ShapeWithStrokeDrawable along
            // with white, pale grey and a width of 1dp.
            ShapeWithStrokeDrawable(
                RoundRectShape(FloatArray(8) { dpF(20) }, null, null),
                getCompatColor(android.R.color.white),
                getCompatColor(R.color.pale_grey),
                dpF(1)
            )
        }
    }

    /**
     * Shows or hides the check mark together with the spacer beside it, so the gap appears only
     * when the mark does.
     */
    private fun updateCheckImage() {
        if (isChecked) {
            findViewById<AppCompatImageView>(R.id.is_check_image_view).isVisible = true
            findViewById<Space>(R.id.space).isVisible = true

            findViewById<AppCompatImageView>(R.id.is_check_image_view).apply {
                // The check drawable is tinted white so it stands out on the primary-colour
                // background of a checked chip.
                setImageDrawable(
                    getCompatDrawable(R.drawable.ic_done_outlined).apply {
                        setTint(getCompatColor(android.R.color.white))
                    }
                )
            }
        } else {
            // Both views are set to gone rather than invisible, so an unchecked chip does not keep
            // their space.
            findViewById<Space>(R.id.space).isGone = true
            findViewById<AppCompatImageView>(R.id.is_check_image_view).isGone = true
        }
    }

    /**
     * Picks the label colour from the state and item type: a checked chip is white, an unchecked
     * MinimalMachine is black, and any other unchecked item is brownish grey.
     */
    private fun updateTextColor() {
        findViewById<AppCompatTextView>(R.id.filter_label).apply {
            setTextColor(
                if (isChecked) {
                    getCompatColor(android.R.color.white)
                } else if (item is MinimalMachine) {
                    getCompatColor(android.R.color.black)
                } else {
                    getCompatColor(R.color.brownish_grey)
                }
            )
        }
    }

    /**
     * Callback for state changes; it receives this chip and its new checked value after the
     * restyle.
     */
    interface OnCheckedChangeListener {
        fun onCheckedChanged(view: View, isChecked: Boolean)
    }
}

/**
 * Lets callers pass a lambda instead of an object. crossinline is needed because the block runs
 * inside the anonymous listener, where a non-local return cannot be allowed, and the new listener
 * replaces any earlier one.
 */
inline fun FilterCheckableItemView.onCheckChange(crossinline block: (view: View, isChecked: Boolean) -> Unit) {
    setOnCheckedChangeListener(object : FilterCheckableItemView.OnCheckedChangeListener {
        override fun onCheckedChanged(view: View, isChecked: Boolean) = block(view, isChecked)
    })
}
