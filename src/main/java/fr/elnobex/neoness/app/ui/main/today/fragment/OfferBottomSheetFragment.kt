package fr.elnobex.neoness.app.ui.main.today.fragment

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.main.MainActivity
import fr.elnobex.neoness.data.model.Offer
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData

class OfferBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var offer: Offer

    companion object {
        const val TAG = "OfferBottomSheetFragment"
        const val KEY_OFFER = "key_offer"

        fun newInstance(offer: Offer) = OfferBottomSheetFragment().apply {
            // bundleOf accepts the offer only if Offer is a type a Bundle can hold, such as
            // Parcelable or Serializable; otherwise it throws IllegalArgumentException.
            arguments = bundleOf(
                KEY_OFFER to offer
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), R.style.Neoness_Dialog_BottomSheetDialog)
    }

    override fun onResume() {
        // This runs on every resume, including when the user returns from an external app opened
        // by the button.
        super.onResume()
        val bundle = Bundle().apply {
            putString(
                "categorie",
                "Actualités"
            )
        }
        NeonessApplication.analyticsFirebaseScreenTracking(
            "screen_view",
            bundle
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_offer_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws if the argument is missing, so the fragment has to be created through
        // newInstance.
        offer = arguments?.get(KEY_OFFER) as Offer

        view.run {
            // Glide.with(view) ties the image request to this view's lifecycle.
            Glide.with(this)
                .load(offer.picture)
                .into(findViewById<AppCompatImageView>(R.id.dialog_offer_image_view))
            findViewById<AppCompatTextView>(R.id.dialog_offer_title_text_view).text = offer.title
            findViewById<AppCompatTextView>(R.id.dialog_offer_description_text_view).text = offer.description
            // The button is visible when either link is non-empty, matching the click branches
            // below.
            if (!offer.link.isNullOrEmpty() || !offer.deepLink.isNullOrEmpty())
                findViewById<MaterialButton>(R.id.dialog_offer_button).visibility = View.VISIBLE
            else
                findViewById<MaterialButton>(R.id.dialog_offer_button).visibility = View.GONE
            findViewById<MaterialButton>(R.id.dialog_offer_button).setOnClickListener {
                // The web link wins when both links are set. For example, an offer with both an
                // https link and a deep link opens the https link.
                if (!offer.link.isNullOrEmpty())
                    openLink(offer.link ?: "", false)
                else if (!offer.deepLink.isNullOrEmpty())
                    openLink(offer.deepLink ?: "", true)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This subscribes again on every start; the removal at the top of
        // subscribeNetworkConnectivity keeps repeated starts from stacking observers.
        subscribeNetworkConnectivity()
    }

    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    fun subscribeNetworkConnectivity() {
        // Dropping the previous LiveData's observers leaves only the newest instance reporting to
        // this fragment.
        networkCapabilityLiveData?.removeObservers(this)
        NetworkCapabilityLiveData(
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            context
        ).also { networkCapabilityLiveData = it }.observe(this) { event ->
            when (event) {
                // The view lookup is null-safe, so events that arrive after the view is destroyed
                // are ignored.
                NetworkCapabilityLiveData.Event.NoConnection -> view?.findViewById<AppCompatImageView>(R.id.dialog_offer_image_view)?.run {
                    visibility = View.GONE
                }
                NetworkCapabilityLiveData.Event.ConnectionActive -> view?.findViewById<AppCompatImageView>(R.id.dialog_offer_image_view)?.run {
                    visibility = View.VISIBLE
                }
                else -> {
                }
            }
        }
    }

    private fun openLink(url: String, isDeepLink: Boolean) {
        // URLs with the app's own scheme are handled in-app even when they arrive through the web
        // link field.
        if (url.startsWith("neoness://")) {
            dismiss()
            // The hard cast requires MainActivity as the host; the sheet is dismissed before the
            // deep link is handled.
            val mainActivity = activity as MainActivity
            mainActivity.handleViewWithDeepLink(url, null)
        } else if (isDeepLink) {
            dismiss()
            val mainActivity = activity as MainActivity
            mainActivity.handleViewWithDeepLink(url, null)
        } else {
            try {
                // The click is logged before the intent is started, so it is recorded even when no
                // app can open the URL.
                NeonessApplication.analyticsFirebaseClickEvent(url)
                val intent = Intent(Intent.ACTION_VIEW)
                val uri: Uri = Uri.parse(url)
                intent.data = uri
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // When no activity can handle the URL, the user sees the exception message in a
                // toast; any other exception is only printed.
                Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


}
