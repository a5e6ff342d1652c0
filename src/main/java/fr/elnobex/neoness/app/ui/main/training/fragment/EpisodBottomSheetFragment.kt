/*
 * Shows a bottom sheet that promotes an external page. Its body mixes grey medium text with black
 * bold text, and its button logs analytics events and then opens a URL from a string resource
 * through an ACTION_VIEW intent. An argument named view_type, read in onCreate, decides in
 * onViewCreated whether the sheet keeps this default content or switches to a second variant with
 * a different title, body, button text, image and URL. onResume reports a screen view each time
 * the sheet becomes visible.
 */
package fr.elnobex.neoness.app.ui.main.training.fragment

import android.app.Dialog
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

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.LifecycleObserver

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatTypefaceSpan

class EpisodBottomSheetFragment : BottomSheetDialogFragment(), LifecycleObserver {

    /**
     * Stays empty until onCreate runs. onViewCreated compares it to "master", and onCreate always
     * runs before the view is built.
     */
    private var viewType : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
        // When there are no arguments or no view_type key, toString turns the null result into the
        // string "null". So viewType equals "master" only when that exact value was passed.
        viewType = arguments?.getString("view_type").toString()
    }


    /**
     * This runs on every resume, not just the first, so coming back to the sheet logs another
     * screen_view with the same category and sub_category values.
     */
    override fun onResume() {
        super.onResume()

        val bundle = Bundle()
        bundle.putString("categorie", "Menu")
        bundle.putString("sous_categorie", "Menu Training")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_episod, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val episodButton: MaterialButton = view.findViewById(R.id.dialog_episod_button)
        episodButton.setOnClickListener {
            // The website_episod event is sent with an empty parameter list. All three analytics
            // calls run before startActivity, so the click is recorded whatever the launch does.
            var list : MutableList<Map<String, String?>> = mutableListOf()
            NeonessApplication.analyticsFirebaseEvent("website_episod", list)
            NeonessApplication.trackingBatchEvent("website_episod")
            NeonessApplication.analyticsFirebaseClickEvent(getString(R.string.url_episod_redirection))
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(getString(R.string.url_episod_redirection))
            startActivity(intent)
        }

        val titleTextView: AppCompatTextView = view.findViewById(R.id.dialog_episod_body_text_view)
        val builder = SpannableStringBuilder()


        // Each segment gets a new color span and a new typeface span. Setting the same span object
        // again on a Spannable would only move it, which is why new instances are created for
        // every segment.
        var spansList = arrayOf<Any>(
            ForegroundColorSpan(view.getCompatColor(R.color.brownish_grey)),
            view.context.getCompatTypefaceSpan(R.font.gilroy_medium)
        )

        // start marks where the next segment begins, so each span pair covers only that segment.
        // With INCLUSIVE_EXCLUSIVE, text inserted at a segment's start joins the span, but text
        // inserted at its end does not.
        var start = builder.length
        builder.append(getString(R.string.episode_body_text1))

        for(item in spansList) {
            builder.setSpan(item, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }


        spansList = arrayOf<Any>(
            ForegroundColorSpan(view.getCompatColor(android.R.color.black)),
            view.context.getCompatTypefaceSpan(R.font.gilroy_bold)
        )
        start = builder.length

        // The two leading spaces take the bold black style. For example, if the first text is 20
        // characters, this span runs from 20 to 22 plus the length of the second text.
        builder.append("  " + getString(R.string.episode_body_text2))

        for(item in spansList) {
            builder.setSpan(item, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }


        spansList = arrayOf<Any>(
            ForegroundColorSpan(view.getCompatColor(R.color.brownish_grey)),
            view.context.getCompatTypefaceSpan(R.font.gilroy_medium)
        )
        start = builder.length

        // The comma and spaces take the grey medium style of the third text, not the bold style of
        // the second.
        builder.append(",  " + getString(R.string.episode_body_text3))


        for(item in spansList) {
            builder.setSpan(item, start, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        titleTextView.text = SpannedString(builder)

        // Any other value keeps the default content. The master variant sets the body to a plain
        // string resource, which replaces the styled text built above. It also replaces the
        // button's listener, so a click runs only dismiss, one click event and the master class
        // URL, without the website_episod events.
        if (viewType == "master"){
            view.findViewById<AppCompatTextView>(R.id.dialog_episod_title_text_view).setText(R.string.master_class_dialog_title)
            view.findViewById<AppCompatTextView>(R.id.dialog_episod_body_text_view).setText(R.string.main_training_choice_master_class_sub_title)
            view.findViewById<MaterialButton>(R.id.dialog_episod_button).setText(R.string.master_class_dialog_access)
            view.findViewById<AppCompatImageView>(R.id.dialog_episod_image_view).setImageResource(R.drawable.ic_master_class_trophy)

            view.findViewById<MaterialButton>(R.id.dialog_episod_button).setOnClickListener {

                // The sheet closes before the external page opens, while the default button leaves
                // it shown.
                dismiss()
                NeonessApplication.analyticsFirebaseClickEvent(getString(R.string.url_master_class_redirection))
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(getString(R.string.url_master_class_redirection))
                startActivity(intent)
            }

        }

    }

}
