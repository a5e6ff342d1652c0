/*
 * Shows a bottom sheet describing a program the user cannot open yet, with a button that opens a
 * subscription web page. The program comes in through setProgram, which writes it both to a field
 * and to the arguments bundle. onCreate reads it back from the arguments when the field is empty.
 * onViewCreated then fills the title, duration, level, goals, sports, image and a colored question
 * title from it. The view lookups are lazy, so they resolve only once the inflated layout exists.
 */
package fr.elnobex.neoness.app.ui.program.fragment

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
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.lifecycle.LifecycleObserver

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.Program

class LockedProgramDetailBottomSheetFragment : BottomSheetDialogFragment(), LifecycleObserver {

    /**
     * Also kept in the arguments by setProgram, so a recreated fragment reads it back. When it is
     * null, onViewCreated leaves the layout's default content in place.
     */
    private var program: Program? = null

    /**
     * Each lazy lookup calls requireView(), so it must first be read after onCreateView has
     * returned and before the view is destroyed. It keeps whichever view it found on that first
     * read. The same holds for every view field below.
     */
    private val learnMoreButton: MaterialButton by lazy {
        requireView().findViewById<MaterialButton>(R.id.learn_more_button)
    }

    private val programTitleTextView: AppCompatTextView by lazy {
        requireView().findViewById<AppCompatTextView>(R.id.program_title_text_view)
    }

    private val programDurationTextView: AppCompatTextView by lazy {
        requireView().findViewById<AppCompatTextView>(R.id.program_duration_text_view)
    }

    private val programLevelTextView: AppCompatTextView by lazy {
        requireView().findViewById<AppCompatTextView>(R.id.program_level_text_view)
    }

    private val programGoalsTextView: AppCompatTextView by lazy {
        requireView().findViewById<AppCompatTextView>(R.id.program_goals_text_view)
    }

    private val programSportTextView: AppCompatTextView by lazy {
        requireView().findViewById<AppCompatTextView>(R.id.program_sports_text_view)
    }

    private val programImageView: AppCompatImageView by lazy {
        requireView().findViewById<AppCompatImageView>(R.id.program_image_view)
    }

    private val lockedTrainingDetailPopupTitleTextView: AppCompatTextView by lazy {
        requireView().findViewById<AppCompatTextView>(R.id.locked_training_detail_popup_title_text_view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
        // After recreation the field starts null, so the program is read back from the arguments
        // that setProgram wrote. A program set before onCreate is kept as it is.
        if (program == null) program = arguments?.getParcelable(ARG_PROGRAM)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds the dialog with the app's bottom sheet style rather than the default dialog
        // theme.
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_locked_program_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The same string resource is used both as the analytics event value and as the target
        // URL. The sheet is dismissed only when startActivity returns. If no app can handle the
        // ACTION_VIEW intent, a toast shows the exception message, but only while the fragment is
        // still added.
        learnMoreButton.setOnClickListener { v ->
            try {
                NeonessApplication.analyticsFirebaseClickEvent(getString(R.string.url_subscription_redirection))
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(getString(R.string.url_subscription_redirection))
                startActivity(intent)
                dismiss()
            } catch (e: ActivityNotFoundException) {
                if (isAdded) {
                    Toast.makeText(v.context, e.message, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // With no program, the layout keeps the content it was inflated with.
        program?.let {
            programTitleTextView.text = it.name
            // A missing week count is shown as 0 in the formatted duration.
            programDurationTextView.text =
                view.context.getString(
                    R.string.program_duration_text,
                    it.numberOfWeek ?: 0
                )

            programLevelTextView.text =
                view.context.getString(R.string.program_level_text, it.level)

            // Goals and sports become comma-separated names. A null list sets null text, which the
            // TextView shows as empty, and an empty list gives an empty string.
            programGoalsTextView.text = it.goals?.joinToString(", ") { goal -> goal.name }

            val sportName = it.sports?.joinToString(", ") { sport -> sport.name }
            programSportTextView.text = sportName

            // CenterCrop runs before RoundedCorners, so the corners are rounded on the already
            // cropped bitmap.
            GlideApp.with(programImageView)
                .load(it.listPicture)
                .apply(
                    RequestOptions().transform(
                        CenterCrop(),
                        RoundedCorners(view.dp(20))
                    )
                )
                .into(programImageView)

            // Three segments are appended, and each span covers [start, length) of its own segment
            // only: the black popup title, the primary-colored program name with a leading space,
            // and a black " ?". For a 10-character title and the name "Yoga", the spans cover 0 to
            // 10, 10 to 15 and 15 to 17. SpannedString freezes the built text.
            lockedTrainingDetailPopupTitleTextView.text =
                SpannedString(SpannableStringBuilder().apply {
                    val spanColor = ForegroundColorSpan(view.getCompatColor(android.R.color.black))
                    var start = length
                    append(getString(R.string.locked_program_detail_popup_title))
                    setSpan(spanColor, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                    val spanPrimary = ForegroundColorSpan(view.getCompatColor(R.color.primaryColor))
                    start = length
                    append(" ")
                    append(it.name)
                    setSpan(spanPrimary, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                    val spanBlack = ForegroundColorSpan(view.getCompatColor(android.R.color.black))
                    start = length
                    append(" ?")
                    setSpan(spanBlack, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                })
        }
    }

    fun setProgram(program: Program) {
        this.program = program
        // Replaces the whole arguments bundle. Call it before the fragment is shown, because
        // setting arguments once its state is saved throws IllegalStateException.
        arguments = bundleOf(ARG_PROGRAM to program)
    }

    companion object {
        private const val ARG_PROGRAM = "arg_program"

        /**
         * Creates the fragment without arguments; setProgram supplies the program.
         */
        fun newInstance(): LockedProgramDetailBottomSheetFragment {
            return LockedProgramDetailBottomSheetFragment()
        }

    }

}
