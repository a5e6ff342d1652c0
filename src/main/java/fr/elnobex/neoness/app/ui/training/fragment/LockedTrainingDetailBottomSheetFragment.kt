/*
 * Shows a bottom sheet with a summary of a training the user cannot open, plus a button that opens
 * a subscription web page. The training is passed in through setTraining, which keeps it in a
 * field and also writes it as JSON into the fragment arguments. If the field is empty, onCreate
 * rebuilds it from that JSON, so the content survives when the sheet is recreated. onViewCreated
 * then fills the card from the training: category, duration, name, body-zone chips, difficulty,
 * pictures loaded with Glide, and a title in several colours. setTraining has to be called before
 * the sheet is shown, because newInstance sets no arguments.
 */
package fr.elnobex.neoness.app.ui.training.fragment

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleObserver

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable
import com.google.android.material.chip.ChipGroup
import com.google.gson.Gson

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.view.MainDifficultyIndicator
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.MinimalTraining

import java.time.Duration

class LockedTrainingDetailBottomSheetFragment : BottomSheetDialogFragment(), LifecycleObserver {

    /**
     * Set through setTraining, which also keeps it in the arguments so a recreated sheet reads it
     * back. When it is null, onViewCreated wires the learn-more button and fills nothing else.
     */
    private var minimalTraining: MinimalTraining? = null

    companion object {
        /**
         * Key shared by setTraining, which writes the JSON, and onCreate, which reads it back.
         */
        private const val ARG_TRAINING = "arg_training"

        /**
         * Returns a sheet with no training; without a following setTraining call, only the
         * learn-more button does anything.
         */
        fun newInstance(): LockedTrainingDetailBottomSheetFragment = LockedTrainingDetailBottomSheetFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
        // The arguments are read only when the field is still null, so a training set directly is
        // kept; after recreation the field starts null and Gson parses the stored JSON back.
        if (minimalTraining == null) minimalTraining = arguments?.getString(ARG_TRAINING)?.let { Gson().fromJson(it, MinimalTraining::class.java) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_locked_training_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The analytics event and the browser intent use the same subscription URL; dismiss runs
        // only when startActivity did not throw.
        view.findViewById<MaterialButton>(R.id.learn_more_button).setOnClickListener {
            try {
                NeonessApplication.analyticsFirebaseClickEvent(getString(R.string.url_subscription_redirection))
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(getString(R.string.url_subscription_redirection))
                startActivity(intent)
                dismiss()
            } catch (e: ActivityNotFoundException) {
                if (isAdded) {
                    Toast.makeText(it?.context, e.message, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Inside run, the training's properties (sport, name, bodyZones and so on) resolve
        // directly. When the training is null, none of the card is filled.
        minimalTraining?.run {
            view.findViewById<ConstraintLayout>(R.id.ll_suggested_training).apply {
                val colorStateList = getCompatColorStateList(R.color.light_periwinkle_two)
                // RoundRectShape takes eight radii, an x and a y value for each of the four
                // corners, so every corner is rounded by 20dp. The mask keeps the ripple inside
                // that same rounded outline.
                val rippleMask = ShapeDrawable(
                    RoundRectShape(FloatArray(8) { dpF(20) }, null, null)
                )
                // Draws the resting card as a white rounded rectangle with a 1dp powder-pink
                // border, the same shape as the ripple mask.
                val rippleBackground = ShapeWithStrokeDrawable(
                    RoundRectShape(FloatArray(8) { dpF(20) }, null, null),
                    getCompatColor(android.R.color.white),
                    getCompatColor(R.color.powder_pink),
                    dpF(1)
                )
                background = RippleDrawable(colorStateList, rippleBackground, rippleMask)
            }
            view.findViewById<AppCompatImageView>(R.id.main_favorite_icon)
                .setImageResource(if (isFavorite) R.drawable.ic_favorite_active else R.drawable.ic_favorite_inactive)

            view.findViewById<AppCompatTextView>(R.id.holder_exercise_details_training_category).apply {
                // The label is the sport name, with " - " and the speciality added only when the
                // speciality is non-empty; for example "Yoga" and "Vinyasa" give "Yoga - Vinyasa".
                text = StringBuilder(sport.name).also {
                    if (speciality.isNullOrEmpty().not()) {
                        it.append(" - $speciality")
                    }
                }
            }.setTextColor(sport.category?.colorInt ?: Color.TRANSPARENT)

            view.findViewById<AppCompatTextView>(R.id.holder_exercise_details_training_duration).apply {
                // The duration is in seconds, and both branches truncate to whole minutes, so 150
                // gives 2. java.time.Duration exists only from API 26, which is why older devices
                // use plain integer division.
                text = context.getString(
                    R.string.details_training_duration,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Duration.ofSeconds(duration.toLong()).toMinutes().toInt()
                    } else {
                        duration / 60
                    }
                )
            }

            view.findViewById<AppCompatTextView>(R.id.holder_exercise_details_training_name).text =
                name
            view.findViewById<AppCompatTextView>(R.id.holder_exercise_details_training_name)
                .setTextColor(ContextCompat.getColor(view.context, android.R.color.black))

            view.findViewById<ChipGroup>(R.id.holder_exercise_details_training_body_zone).apply {
                // Old chips are cleared first so the group never holds chips from an earlier pass.
                removeAllViews()
                // Adds at most two chips: none for an empty list, one for a single zone, and two
                // otherwise.
                for (i in 0 until if (bodyZones.size >= 2) 2 else bodyZones.size) {
                    if (i == 0) {
                        addView(
                            Chip(context).apply {
                                layoutParams =
                                    ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        dp(24)
                                    )
                                setChipDrawable(ChipDrawable.createFromResource(
                                    context,
                                    R.xml.chip_main_exercise_body_zone
                                ))
                                setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                                text = bodyZones[i].name
                            }
                        )
                    } else {
                        // The second chip does not name the second zone; it shows the label_more
                        // text with the number of remaining zones, so four zones give the first
                        // zone's name plus a chip formatted with 3.
                        addView(
                            Chip(context).apply {
                                layoutParams =
                                    ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        dp(24)
                                    )
                                setChipDrawable(ChipDrawable.createFromResource(
                                    context,
                                    R.xml.chip_main_exercise_body_zone
                                ))
                                setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
                                text = String.format(
                                    resources.getString(R.string.label_more),
                                    bodyZones.size - 1
                                )
                            }
                        )
                    }
                }
            }

            view.findViewById<MainDifficultyIndicator>(R.id.holder_exercise_details_training_level_indicator)
                .apply {
                    // The qualified this@run is needed because a plain "level" inside apply would
                    // refer to the indicator's own property.
                    level = this@run.level
                    strokeColor = sport.category?.colorInt ?: Color.TRANSPARENT
                }

            view.findViewById<LinearLayout>(R.id.holder_exercise_details_training_image_container)
                .apply {
                    // A null list leaves the container exactly as inflated. An empty list hides it
                    // completely.
                    pictures?.let { picturesList ->
                        when (picturesList.size) {
                            0 -> {
                                visibility = View.GONE
                            }
                            // Unused slots are made INVISIBLE rather than GONE so the images keep
                            // their positions in the row. Lists longer than three show only the
                            // first three pictures.
                            1 -> {
                                findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_1)
                                    .loadImage(picturesList[0])
                                findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_2).visibility =
                                    View.INVISIBLE
                                findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_3).visibility =
                                    View.INVISIBLE
                            }
                            2 -> {
                                findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_1)
                                    .loadImage(picturesList[0])
                                findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_2)
                                    .loadImage(picturesList[1])
                                findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_3).visibility =
                                    View.INVISIBLE
                            }
                            else -> {
                                findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_1)
                                    .loadImage(picturesList[0])
                                findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_2)
                                    .loadImage(picturesList[1])
                                findViewById<AppCompatImageView>(R.id.holder_exercise_details_training_image_3)
                                    .loadImage(picturesList[2])
                            }
                        }
                    }
                }

            view.findViewById<AppCompatTextView>(R.id.locked_training_detail_popup_title_text_view)
                .apply {
                    // Kotlin evaluates arguments from left to right, so in each setSpan call the
                    // start is the length before the append and the end is the length after it.
                    // For example, a 10-character title spans 0..10, and " " plus a 4-character
                    // name then spans 10..15.
                    text = SpannedString(SpannableStringBuilder().apply {
                        setSpan(
                            ForegroundColorSpan(view.getCompatColor(android.R.color.black)),
                            length,
                            append(getString(R.string.locked_training_detail_popup_title)).length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        setSpan(
                            ForegroundColorSpan(
                                sport.category?.colorInt ?: view.getCompatColor(android.R.color.black)
                            ),
                            length,
                            append(" ").append(minimalTraining?.name).length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        setSpan(
                            ForegroundColorSpan(view.getCompatColor(android.R.color.black)),
                            length,
                            append(" ?").length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    })
                }
        }
    }

    /**
     * Setting the training after the view exists does not redraw the card, because only
     * onViewCreated reads the field. Assigning arguments replaces any earlier bundle, and Fragment
     * refuses new arguments once its state has been saved.
     */
    fun setTraining(minimalTraining: MinimalTraining) {
        this.minimalTraining = minimalTraining
        arguments = bundleOf(ARG_TRAINING to Gson().toJson(minimalTraining))
    }

    private fun AppCompatImageView.loadImage(imageUrl: String) {
        // An empty URL hides the slot but keeps its space in the row, and no request is made.
        if (imageUrl.isEmpty()) {
            visibility = View.INVISIBLE
            return
        }

        // Visibility is set back to VISIBLE explicitly, in case an earlier call had hidden this
        // view.
        visibility = View.VISIBLE
        GlideApp.with(this).load(imageUrl).apply(
            RequestOptions.bitmapTransform(RoundedCorners(dp(2)))
        ).apply {
            // One light-pink colour drawable is shown while the image loads and also stays if
            // loading fails.
            val placeHolder =
                ColorDrawable(getCompatColor(R.color.very_light_pink))
            error(placeHolder)
            placeholder(placeHolder)
        }.into(this)
    }
}
