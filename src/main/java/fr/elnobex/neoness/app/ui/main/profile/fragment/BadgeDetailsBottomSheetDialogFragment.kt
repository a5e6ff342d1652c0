/*
 * Shows a bottom sheet with the details of one badge passed in the arguments. It shows the current
 * level's name, description, colour, progress and icon, plus the icon, name and short description
 * of each of up to three levels. newInstance puts the badge in the argument bundle, and onStart
 * calls initUi, which reads it back and fills the inflated layout, so the arguments must be set
 * before the fragment starts. onCreateDialog opens the sheet fully expanded and closes it once it
 * collapses, and onResume logs a screen view on each resume.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.data.model.Badge

class BadgeDetailsBottomSheetDialogFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "BadgeDetailsBottomSheetDialogFragment"
        const val KEY_BADGE = "key_badge"

        /**
         * The badge goes into the arguments bundle under KEY_BADGE, which is the only place initUi
         * reads it from.
         */
        fun newInstance(badge: Badge) =
            BadgeDetailsBottomSheetDialogFragment().apply {
                arguments = bundleOf(
                    KEY_BADGE to badge
                )
            }
    }

    /**
     * Overwritten from the arguments on every initUi call, so it always matches the bundle rather
     * than any earlier state.
     */
    private var badge: Badge? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is created, so that the custom bottom sheet theme applies to
        // it.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, so returning to the sheet logs another screen view with the same
        // category and subcategory values.
        val firebaseParams = Bundle()
        firebaseParams.putString(
            "categorie",
            "Mon compte"
        )
        firebaseParams.putString(
            "sous_categorie",
            "Badge"
        )
        NeonessApplication.analyticsFirebaseScreenTracking(
            "screen_view", firebaseParams
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.dialog_myprofile_batch_detail, container, false
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // The sheet view only exists once the dialog is shown, so the behavior is looked up in the
        // show listener and not right after super.onCreateDialog.
        dialog.setOnShowListener {
            val dialog = it as BottomSheetDialog
            val bottomSheet =
                dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet!!)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Dragging the sheet down to the collapsed state closes the dialog, so the
                    // sheet never stays half open.
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        dismiss()
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }
            })
        }
        return dialog
    }

    /**
     * Builds an oval tinted with a colour resource, sized by passing radius to the dp extension;
     * with no context both the tint and the size fall back to 0.
     */
    private fun createBatchDrawable(drawable: Int, radius: Int): ShapeDrawable {
        val mShapeDrawable = ShapeDrawable(OvalShape())
        mShapeDrawable.setTint(context?.getCompatColor(drawable) ?: 0)
        mShapeDrawable.intrinsicHeight = context?.dp(radius) ?: 0
        mShapeDrawable.intrinsicWidth = context?.dp(radius) ?: 0

        return mShapeDrawable
    }

    /**
     * Runs from onStart, so the whole view is refilled each time the fragment starts; requireView
     * throws if no view exists yet.
     */
    fun initUi() = with(requireView()) {
        badge = arguments?.get(KEY_BADGE) as Badge

        // Picks the first level whose id equals currentLevelId. If none matches, currentLevel is
        // null, the name and description become empty, and the colour and progress steps are
        // skipped.
        val currentLevel =
            badge?.levels?.firstOrNull { badgeLevel -> badge?.currentLevelId == badgeLevel.id }

        findViewById<AppCompatTextView>(R.id.dialog_batch_title).text = badge?.name ?: ""

        findViewById<AppCompatTextView>(R.id.dialog_batch_current_level_name_text_view).text =
            currentLevel?.name ?: ""

        findViewById<AppCompatTextView>(R.id.dialog_batch_current_level_desc_text_view).text =
            currentLevel?.description ?: ""

        // The name dot, title colour and progress bar are set only when the current level has a
        // non-empty colour. Color.parseColor throws IllegalArgumentException for a string it
        // cannot parse, such as one without the leading '#'.
        currentLevel?.let { level ->
            if (!level.color.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.dialog_batch_current_level_name_text_view).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    createOvalDrawable(
                        currentLevel!!.color!!
                    ), null, null, null
                )

                findViewById<AppCompatTextView>(R.id.dialog_batch_title).setTextColor(
                    Color.parseColor(currentLevel!!.color)
                )

                // The bar spans 0 to the level limit. For example, a count of 3 with a limit of 10
                // fills 30% of it.
                findViewById<ProgressBar>(R.id.progressBar).max = currentLevel?.limit ?: 0
                findViewById<ProgressBar>(R.id.progressBar).progress = badge?.count ?: 0

                findViewById<ProgressBar>(R.id.progressBar).progressTintList =
                    ColorStateList.valueOf(Color.parseColor(currentLevel!!.color))

            }
        }

        // Fills the progress string resource with the count, the limit and progressString; missing
        // values become 0 or an empty string. Unlike the bar, this text is set even with no
        // current level.
        findViewById<AppCompatTextView>(R.id.dialog_batch_progress_text).text = getString(
            R.string.dialog_badge_detail_progress_text,
            badge?.count ?: 0,
            currentLevel?.limit ?: 0,
            badge?.progressString ?: ""
        )

        // Both option sets cache every result on disk and load at high priority.
        val options01 = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)
        val options02 = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)

        // A null icon when no level matches still goes through Glide, with no image loaded into
        // the view.
        Glide.with(findViewById<AppCompatImageView>(R.id.dialog_batch_current_level_image_view).context)
            .load(currentLevel?.icon).apply(options02)
            .into(findViewById<AppCompatImageView>(R.id.dialog_batch_current_level_image_view))

        // The level rows are filled by index, so at most the first three levels appear and any
        // further levels are ignored. Each name view is made visible only when its level exists.
        badge?.levels?.let { levels ->
            if (!levels.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.dialog_batch_level1_name_text_view).visibility =
                    View.VISIBLE
                Glide.with(findViewById<AppCompatImageView>(R.id.dialog_batch_level1_image_view).context)
                    .load(levels[0].icon).apply(options01)
                    .into(findViewById<AppCompatImageView>(R.id.dialog_batch_level1_image_view))

                findViewById<AppCompatTextView>(R.id.dialog_batch_level1_name_text_view).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    if (!levels[0].color.isNullOrEmpty()) {
                        val it = levels[0]
                        createOvalDrawable(it.color!!)
                    } else {
                        null
                    },
                    null,
                    null,
                    null
                )

                findViewById<AppCompatTextView>(R.id.dialog_batch_level1_name_text_view).text =
                    levels[0].name ?: ""
                findViewById<AppCompatTextView>(R.id.dialog_batch_level1_desc_text_view).text =
                    levels[0].smallDescription ?: ""

                // The second row is filled only when at least two levels exist.
                if (levels.size > 1) {
                    findViewById<AppCompatTextView>(R.id.dialog_batch_level2_name_text_view).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.dialog_batch_level2_name_text_view).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        if (!levels[1].color.isNullOrEmpty()) {
                            val it = levels[1]
                            createOvalDrawable(it.color!!)
                        } else {
                            null
                        },
                        null,
                        null,
                        null
                    )
                    Glide.with(findViewById<AppCompatImageView>(R.id.dialog_batch_level2_image_view).context)
                        .load(levels[1].icon).apply(options02)
                        .into(findViewById<AppCompatImageView>(R.id.dialog_batch_level2_image_view))
                    findViewById<AppCompatTextView>(R.id.dialog_batch_level2_name_text_view).text =
                        levels[1].name ?: ""
                    findViewById<AppCompatTextView>(R.id.dialog_batch_level2_desc_text_view).text =
                        levels[1].smallDescription ?: ""
                }

                // The third row is filled only when at least three levels exist.
                if (levels.size > 2) {
                    findViewById<AppCompatTextView>(R.id.dialog_batch_level3_name_text_view).visibility =
                        View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.dialog_batch_level3_name_text_view).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        if (!levels[2].color.isNullOrEmpty()) {
                            val it = levels[2]
                            createOvalDrawable(it.color!!)
                        } else {
                            null
                        },
                        null,
                        null,
                        null
                    )

                    Glide.with(findViewById<AppCompatImageView>(R.id.dialog_batch_level3_image_view).context)
                        .load(levels[2].icon).apply(options02)
                        .into(findViewById<AppCompatImageView>(R.id.dialog_batch_level3_image_view))
                    findViewById<AppCompatTextView>(R.id.dialog_batch_level3_name_text_view).text =
                        levels[2].name ?: ""
                    findViewById<AppCompatTextView>(R.id.dialog_batch_level3_desc_text_view).text =
                        levels[2].smallDescription ?: ""
                }

                // This runs after the level 3 block whenever the list is non-empty, so the level 3
                // name view ends with an 8 wheat oval from createBatchDrawable, in place of any
                // drawable set above.
                findViewById<AppCompatTextView>(R.id.dialog_batch_level3_name_text_view).setCompoundDrawablesRelativeWithIntrinsicBounds(
                    createBatchDrawable(R.color.wheat, 8), null, null, null
                )
            }
        }

        // Gives a second way to close the sheet, besides dragging it to the collapsed state.
        findViewById<MaterialButton>(R.id.dialog_close_button).setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // super.onStart runs first, so the view exists before initUi calls requireView.
        initUi()
    }

    /**
     * Makes the 9-sized dot shown before the level names. The colour string must be parseable by
     * Color.parseColor, and with no context the size is 0.
     */
    fun createOvalDrawable(color: String): ShapeDrawable {
        val mShapeDrawable = ShapeDrawable(OvalShape())
        mShapeDrawable.setTint(Color.parseColor(color))
        mShapeDrawable.intrinsicHeight = context?.dp(9) ?: 0
        mShapeDrawable.intrinsicWidth = context?.dp(9) ?: 0

        return mShapeDrawable
    }
}
