/*
 * Displays a bottom sheet for an exercise the user cannot open. It shows the exercise picture, a
 * title with the exercise name tinted in its sport category's colour, and a button that opens the
 * subscription URL and then closes the sheet. Callers build it with newInstance and pass the
 * exercise through setExercise, which keeps it both in a field and as JSON in the arguments.
 * onCreate decodes that JSON only when the field is still empty. onViewCreated then binds the
 * button and, when an exercise is present, the image and title.
 */
package fr.elnobex.neoness.app.ui.main.training.fragment

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.MinimalExercise

/**
 * Shows the title and image only if setExercise was called before the view was created. The
 * exercise is also kept in the arguments, so a recreated sheet reads it back.
 */
class LockedExerciseDetailBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Null until setExercise runs or onCreate decodes the argument; while it is null the image and
     * title keep what the layout defines.
     */
    private var minimalExercise: MinimalExercise? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A value already in the field wins over the argument, and a missing argument leaves the
        // field null.
        if (minimalExercise == null) minimalExercise = arguments?.getString(ARG_EXERCISE)?.let { Gson().fromJson(it, MinimalExercise::class.java) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_locked_exercise_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<MaterialButton>(R.id.learn_more_button).setOnClickListener {
            try {
                // The click is logged before startActivity, so it is recorded even when no app can
                // open the URL.
                NeonessApplication.analyticsFirebaseClickEvent(getString(R.string.url_subscription_redirection))
                val openURL = Intent(Intent.ACTION_VIEW)
                openURL.data = Uri.parse(getString(R.string.url_subscription_redirection))
                startActivity(openURL)
                // dismiss runs only if the viewer started; on failure the sheet stays open.
                dismiss()
            } catch (e: ActivityNotFoundException) {
                // An ActivityNotFoundException shows its message as a toast, but only while
                // attached; any other exception is just printed.
                if (isAdded)
                    Toast.makeText(
                            it?.context,
                            e.message,
                            Toast.LENGTH_SHORT
                    ).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        minimalExercise?.let { minimalCoach ->
            GlideApp.with(view.context)
                    .asBitmap()
                    .load(minimalCoach.picture)
                    .into(view.findViewById<ImageView>(R.id.locked_exercise_image_view))

            view.findViewById<AppCompatTextView>(R.id.locked_exercise_detail_popup_title_text_view)
                    .apply {
                        // Built as three spans in turn: the fixed title in black, a space plus the
                        // exercise name in the category colour, then " ?" in black. With a title
                        // 10 characters long and the name "Yoga", the spans cover 0–10, 10–15 and
                        // 15–17.
                        text = SpannableStringBuilder().apply {
                            var color = view?.getCompatColor(android.R.color.black)
                            var start: Int
                            var end: Int

                            start = length
                            append(getString(R.string.locked_exercise_detail_popup_title))
                            end = length
                            // INCLUSIVE_EXCLUSIVE means text inserted at a segment's start takes
                            // its colour while text at its end does not, so each following append
                            // starts uncoloured until its own span is set.
                            setSpan(
                                    ForegroundColorSpan(color!!),
                                    start,
                                    end,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )

                            start = length
                            // Falls back to black when the exercise has no sport, category or
                            // colour.
                            color = minimalCoach?.sport?.category?.colorInt
                                ?: view.getCompatColor(android.R.color.black)
                            append(" ")
                            append(minimalCoach.name)
                            end = length
                            setSpan(
                                    ForegroundColorSpan(color),
                                    start,
                                    end,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )

                            start = length
                            color = view?.getCompatColor(android.R.color.black)
                            append(" ?")
                            end = length
                            setSpan(
                                    ForegroundColorSpan(color!!),
                                    start,
                                    end,
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }.let {
                            // Frozen into an immutable SpannedString before being set as the text.
                            SpannedString.valueOf(it)
                        }
                    }
        }
    }


    /**
     * Gson serialises the whole MinimalExercise, so it fits in a single string argument under
     * ARG_EXERCISE.
     */
    fun setExercise(minimalExercise: MinimalExercise) {
        this.minimalExercise = minimalExercise
        arguments = bundleOf(ARG_EXERCISE to Gson().toJson(minimalExercise))
    }

    companion object {
        private const val ARG_EXERCISE = "arg_exercise"

        /**
         * Takes no arguments; the exercise is supplied afterwards through setExercise.
         */
        fun newInstance(): LockedExerciseDetailBottomSheetFragment {
            return LockedExerciseDetailBottomSheetFragment()
        }
    }
}
