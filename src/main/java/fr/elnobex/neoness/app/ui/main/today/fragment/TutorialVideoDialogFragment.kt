/*
 * Shows the tutorial video popup, which can't be cancelled, with today's date and the video title,
 * and leaves it by either the close icon or the open-video button. The pieces are the response and
 * an int, which newInstance stores in the arguments and onViewCreated reads back, and the
 * AuthenticationViewModel of the hosting MainActivity, where the popup is marked as seen as soon
 * as its view exists. The close icon reports back to MainActivity before dismissing. The video
 * button instead starts VideoPlayerActivity when a URL is present and dismisses in every case.
 */
package fr.elnobex.neoness.app.ui.main.today.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleObserver
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.app.ui.video.VideoPlayerActivity
import fr.elnobex.neoness.app.view.extension.getCurrentDay
import fr.elnobex.neoness.app.viewmodel.AuthenticationViewModel
import fr.elnobex.neoness.data.model.TutorialVideoResponse

class TutorialVideoDialogFragment : DialogFragment(), LifecycleObserver {

    /**
     * Resolved on first use, so it needs the fragment to be attached to a MainActivity at that
     * point; any other host or no host throws IllegalArgumentException.
     */
    private val viewModel: AuthenticationViewModel by lazy {
        (activity as? MainActivity)?.authenticationViewModel ?: throw IllegalArgumentException("Activity is not attached")
    }

    companion object {
        const val KEY_TUTORIAL_VIDEO_RESPONSE = "key_tutorial_video_response"
        const val TAG = "TutorialVideoDialogFragment"

        @JvmStatic
        fun newInstance(tutorialVideoResponse: TutorialVideoResponse, from: Int) =
            TutorialVideoDialogFragment().apply {
                // onViewCreated reads both keys back with unchecked casts, so building the
                // fragment without newInstance makes those casts throw.
                arguments = bundleOf(KEY_TUTORIAL_VIDEO_RESPONSE to tutorialVideoResponse,
                        "argument_from_login_or_profiling" to from)
            }
    }

    lateinit var tutorialVideoResponse: TutorialVideoResponse
    private var fromLoginOrProfiling: Int =  0

    override fun onStart() {
        super.onStart()
        // The transparent window background lets the rounded shape of the dialog layout show
        // instead of the default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_tutorial_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back press and outside touches are ignored, so the only ways out are the two click
        // handlers set below.
        isCancelable = false
        // The seen flag is set when the view is created, not when the user acts, so it is already
        // true even if the dialog is later closed without opening the video.
        viewModel.setIsTutorialVideoPopUpSeen(true)
        tutorialVideoResponse = arguments?.get(KEY_TUTORIAL_VIDEO_RESPONSE) as TutorialVideoResponse
        fromLoginOrProfiling = arguments?.get("argument_from_login_or_profiling") as Int
        requireView().findViewById<AppCompatTextView>(R.id.current_date_text_view).text = getCurrentDay()
        requireView().findViewById<AppCompatTextView>(R.id.video_name_text_view).text = tutorialVideoResponse.title
        // Only this path calls onTutorialVideoPopUpDismissed, and its cast assumes the host is
        // MainActivity.
        requireView().findViewById<AppCompatImageView>(R.id.close_icon_image_view).setOnClickListener {
            (activity as MainActivity).onTutorialVideoPopUpDismissed(tutorialVideoResponse)
            dismiss()
        }
        initVideoButton()
    }

    private fun initVideoButton() {
        requireView().findViewById<MaterialButton>(R.id.open_video_button).setOnClickListener {
            // Guards against an unset response and a null or empty URL; in those cases no activity
            // starts but the dialog still closes.
            if(this::tutorialVideoResponse.isInitialized && !tutorialVideoResponse.url.isNullOrEmpty()) {
                startActivity(Intent(requireView().findViewById<MaterialButton>(R.id.open_video_button)?.context, VideoPlayerActivity::class.java).apply {
                    putExtra("extras_video_url", tutorialVideoResponse.url)
                    putExtra("extras_tutorial_video", true)

                })
            }
            dismiss()
        }
    }
}
