/*
 * Collects sign-up details for a non-customer, sends them through the host activity's shared
 * authentication view model, and opens a confirmation bottom sheet when the call reports success.
 * Both view models come from an AuthenticationActivity host, so this fragment only works under
 * that activity. Tapping submit makes the button unclickable. It becomes clickable again when the
 * network-state or error observers fire, or when the installation check returns a non-Boolean
 * answer. The terms label gets tappable links from annotations in a string resource, and the date
 * of birth is filled only through a date picker.
 */
package fr.elnobex.neoness.app.ui.authentication.fragment

import android.app.DatePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.authentication.AuthenticationActivity
import fr.elnobex.neoness.app.viewmodel.AuthenticationViewModel
import fr.elnobex.neoness.app.viewmodel.InstallationViewModel
import fr.elnobex.neoness.data.network.common.NetworkEvent
import fr.elnobex.neoness.data.utility.Event
import java.util.Calendar

class RegistrationFragment : Fragment(), LifecycleObserver {

    /**
     * Resolved on first access and then cached; throws if the host is not an
     * AuthenticationActivity, so only read it once the fragment is attached, as onViewCreated and
     * later callbacks do.
     */
    private val viewModel: AuthenticationViewModel by lazy {
        (activity as? AuthenticationActivity)?.authenticationViewModel
                ?: throw IllegalArgumentException("Activity is not attached")
    }

    private val installationViewModel: InstallationViewModel by lazy {
        (activity as? AuthenticationActivity)?.installationViewModel
                ?: throw IllegalArgumentException("Activity is not attached")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_registration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both observers use viewLifecycleOwner, so they must be registered here, after the view
        // exists; they stop receiving when the view is destroyed.
        subscribeUiNetworkState()

        subscribeError()

        val genderSpinner = requireView().findViewById<AppCompatSpinner>(R.id.gender_spinner)

        val genderSpinnerAdapter = GenderSpinnerAdapter()
        genderSpinner.adapter = genderSpinnerAdapter

        // Only the selected index is sent at registration, through selectedItemPosition, so the
        // order of this resource array decides which gender value the view model receives.
        val genderArray = genderSpinner.resources.getStringArray(R.array.gender_array).toList()
        genderSpinnerAdapter.data = genderArray

        setUpRedirectionToTerms()

        requireView().findViewById<TextInputEditText>(R.id.dob_edit_text).setOnClickListener {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)

            // Date Picker Dialog
            val datePickerDialog = DatePickerDialog(
                    requireContext(),
                    { _, mYear, mMonth, mDay ->

                        val dayLength = if (mDay < 10) "0$mDay" else "$mDay"

                        // DatePicker months are zero-based, so one is added before padding. For
                        // example, day 5 with mMonth 2 in year 2001 produces "05/03/2001".
                        val monthLength = if (mMonth + 1 < 10) "0${mMonth + 1}" else "${mMonth + 1}"

                        requireView().findViewById<TextInputEditText>(R.id.dob_edit_text).setText("$dayLength/$monthLength/$mYear")

                    }, year, month, day
            )

            // Users must be at least 16 years old
            calendar.add(Calendar.YEAR, -16)
            // The picker opens on today's date because year, month and day were read before this
            // shift. Only the upper bound moves back 16 years: if today is the 10th of June, the
            // latest selectable day is the 10th of June sixteen years earlier.
            datePickerDialog.datePicker.maxDate = calendar.timeInMillis

            datePickerDialog.show()
        }

        requireView().findViewById<MaterialButton>(R.id.valider_button).setOnClickListener {

            val bundle = Bundle()
            bundle.putString("sign_up_type", "Simple")
            NeonessApplication.analyticsFirebaseEvent("sign_up", bundle)

            // Blocks repeated taps while a request is pending; subscribeUiNetworkState,
            // subscribeError or the non-Boolean branch below make it clickable again.
            requireView().findViewById<MaterialButton>(R.id.valider_button).isClickable = false

            // Registration runs only when the callback yields a Boolean true and the fragment
            // still has a context; a false Boolean does nothing in this block.
            installationViewModel.checkInstallation { isInstalltionIdExists ->
                if (isInstalltionIdExists is Boolean) {
                    if (isInstalltionIdExists && context != null) {

                        // Field values are read when the installation check answers, not at the
                        // moment of the tap.
                        viewModel.registerNonCustomer(
                                requireView().findViewById<TextInputEditText>(R.id.first_name_edit_text).text.toString(),
                                requireView().findViewById<TextInputEditText>(R.id.last_name_edit_text).text.toString(),
                                requireView().findViewById<AppCompatSpinner>(R.id.gender_spinner).selectedItemPosition,
                                requireView().findViewById<TextInputEditText>(R.id.dob_edit_text).text.toString(),
                                requireView().findViewById<TextInputEditText>(R.id.telephone_edit_text).text.toString(),
                                requireView().findViewById<TextInputEditText>(R.id.email_edit_text).text.toString(),
                                requireView().findViewById<SwitchCompat>(R.id.accept_cgu_switch).isChecked,
                                requireView().findViewById<SwitchCompat>(R.id.accept_neoness_news_switch).isChecked,
                                requireView().findViewById<SwitchCompat>(R.id.accept_advertising_switch).isChecked
                        ) { success ->
                            if (success && context != null) {
                                // Navigation also checks context so that a result arriving after
                                // detachment is ignored.
                                findNavController().navigate(R.id.action_registration_fragment_to_non_customer_registration_bottom_sheet_fragment)
                            }
                        }
                    }
                } else {
                    // Any non-Boolean answer from the installation check lets the user press
                    // submit again.
                    val button: MaterialButton? = requireView().findViewById(R.id.valider_button)
                    button?.let { button.isClickable = true }
                }
            }
        }

    }

    private fun setUpRedirectionToTerms() {
        val text = getText(R.string.registration_accept_cgu_label)
        // The cast only succeeds when the resource holds styled markup; a plain string resource
        // comes back as a String and this line throws.
        val spanned = text as SpannedString
        val spannableString = SpannableString(spanned)
        // Every Annotation span becomes clickable with its value used as the URI, whatever its
        // key; only spans keyed "url" are also underlined.
        for (annotation in spanned.getSpans(0, spanned.length, Annotation::class.java)) {
            if (annotation.key == "url") {
                // Add underline for the whole clickable annotation
                spannableString.setSpan(
                        UnderlineSpan(),
                        spanned.getSpanStart(annotation),
                        spanned.getSpanEnd(annotation),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            spannableString.setSpan(
                    object : ClickableSpan() {
                        override fun onClick(v: View) {

                            // The click is reported to analytics with the target value before the
                            // viewer is launched.
                            NeonessApplication.analyticsFirebaseClickEvent(annotation.value)

                            val i = Intent()
                            i.action = Intent.ACTION_VIEW
                            i.data = Uri.parse(annotation.value)
                            // startActivity throws ActivityNotFoundException if no installed app
                            // handles ACTION_VIEW for this URI.
                            startActivity(i)
                        }
                    },
                    spanned.getSpanStart(annotation),
                    spanned.getSpanEnd(annotation),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        val textView = requireView().findViewById<AppCompatTextView>(R.id.accept_cgu_text_view)
        textView.text = spannableString
        // Without LinkMovementMethod the text view does not pass taps to the ClickableSpan
        // objects.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onStart() {
        super.onStart()
        // The toolbar belongs to the host activity, so the back icon is applied again each time
        // this fragment starts.
        initToolBar()
    }

    private fun initToolBar() {
        val activity: AuthenticationActivity? = activity as? AuthenticationActivity
        activity?.let {
            val toolbar: Toolbar = activity.findViewById(R.id.authentication_toolbar)
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back)
        }
    }

    private fun subscribeUiNetworkState() {
        // Inside apply, findViewById searches the activity's view hierarchy, so the progress bar
        // and submit button are looked up there rather than in the fragment's view.
        activity?.apply {
            viewModel.networkStates.observe(viewLifecycleOwner, { networkState ->
                val progressBar = findViewById<ProgressBar>(R.id.authentication_progress_bar)
                // Loading shows the progress bar. Success, ApiMessage, Error and any other state
                // hide it, and only ApiMessage and Error also make the button clickable again.
                progressBar.visibility = when (networkState) {
                    is NetworkEvent.Success ->
                        View.GONE

                    is NetworkEvent.Loading ->
                        View.VISIBLE

                    is NetworkEvent.ApiMessage -> {
                        val button: MaterialButton? = findViewById(R.id.valider_button)
                        button?.let { button.isClickable = true }
                        // requireContext throws once the fragment is detached, so the toast is
                        // skipped then.
                        if (isAdded) {
                            //TODO faire afficher un vrai message
                            networkState.message?.let {
                                Toast.makeText(requireContext(), it, Toast.LENGTH_SHORT).show()
                            }
                        }
                        View.GONE
                    }

                    is NetworkEvent.Error -> {
                        val button: MaterialButton? = findViewById(R.id.valider_button)
                        button?.let { button.isClickable = true }
                        View.GONE
                    }
                    else -> View.GONE
                }
            })
        }
    }

    private fun subscribeError() {
        activity?.apply {
            viewModel.errors.observe(viewLifecycleOwner, { event: Event<*> ->
                val button: MaterialButton? = findViewById(R.id.valider_button)
                button?.let { button.isClickable = true }
                event.getContentIfNotHandled()?.let { errorId ->
                    when (errorId as Int) {
                        R.string.network_error_message -> {
                        }

                        R.string.api_error_generic_message -> {
                        }

                        else -> {
                            if (isAdded) {
                                // This uses the resource-ID overload of makeText, so errorId is
                                // resolved to its localized text.
                                Toast.makeText(requireContext(), errorId, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            })
        }
    }
}
