/*
 * Shows one subscription option in a bottom sheet, with its picture, name and description and a
 * close button. Callers build it through newInstance, which stores the option in the fragment's
 * arguments. Each onStart reads that argument back and binds it into the inflated layout. Each
 * onResume also reports a screen view to Firebase analytics.
 */
package fr.elnobex.neoness.app.ui.main.profile.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.data.model.SubscriptionOption

class MyFormulaOptionsPopupBSFragment : BottomSheetDialogFragment() {

    private var subscriptionOption: SubscriptionOption? = null

    override fun onResume() {
        super.onResume()

        // Category and subcategory for this account-option screen, passed with the screen_view
        // event.
        val bundle = Bundle().apply {
            putString("categorie", "Mon compte")
            putString("sous_categorie", "Mon compte - Option")
        }
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_formula_options_popup_bs, container, false)
    }

    fun initUi() {
        // Reads back the object stored by newInstance under the same key.
        subscriptionOption = (arguments?.get(KEY_SUBSCRIPTION_OPTION)) as SubscriptionOption
        subscriptionOption?.let { subscriptionOption ->
            Glide.with(this)
                .load(subscriptionOption.picture)
                .into(view!!.findViewById<AppCompatImageView>(R.id.icon_image_view))

            view!!.findViewById<AppCompatTextView>(R.id.course_name_text_view).apply {
                text = subscriptionOption.name
            }

            view!!.findViewById<AppCompatTextView>(R.id.description_text_view).apply {
                // A null description is shown as an empty string.
                text = subscriptionOption.description ?: ""
            }

        }

        view!!.findViewById<MaterialButton>(R.id.close_button).apply {
            setOnClickListener {
                // The qualified this is needed because inside apply the plain this is the button.
                this@MyFormulaOptionsPopupBSFragment.dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Binding runs on every start, after onCreateView, so the views it looks up already exist.
        initUi()
    }

    companion object {
        const val TAG = "MyFormulaOptionsPopupBSFragment"
        const val KEY_SUBSCRIPTION_OPTION = "key_subscription_type"

        fun newInstance(subscriptionOption: SubscriptionOption): MyFormulaOptionsPopupBSFragment {
            return MyFormulaOptionsPopupBSFragment().apply {
                // bundleOf accepts only types a Bundle can hold, so SubscriptionOption must be one
                // of them or this call throws.
                arguments = bundleOf(KEY_SUBSCRIPTION_OPTION to subscriptionOption)
            }
        }
    }

}
