/*
 * Displays the signed-in user's personal details, taken from a `UserViewModel` shared across the
 * host activity. Creating the view asks the model to fetch the user, and the result arrives
 * through its `user` LiveData. Each `onStart` sets up the toolbar, fills the labels and fields
 * from that LiveData, and watches connectivity so that `NoNetworkActivity` opens when the
 * connection drops. `onResume` logs a screen-view analytics event.
 */
package fr.elnobex.neoness.app.ui.settings.fragment

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.connectionlost.NoNetworkActivity
import fr.elnobex.neoness.app.ui.settings.SettingActivity
import fr.elnobex.neoness.app.viewmodel.UserViewModel
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData
import kotlinx.android.synthetic.main.fragment_setting_personal_info.*

class PersonalInfoFragment : Fragment(), LifecycleObserver {

    // Created on first use and scoped to the activity, so other fragments of the same activity
    // share this instance. Reading it while the fragment is detached throws.
    val viewModel by lazy {
        activity?.let {
            ViewModelProvider(it, UserViewModel.Factory(it)).get(UserViewModel::class.java)
        } ?: throw IllegalStateException("Fragment is not attached")
    }

    // Kept so that the next `onStart` can detach observers from the previous instance before it
    // creates a new one.
    private var networkCapabilityLiveData: NetworkCapabilityLiveData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        lifecycle.addObserver(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting_personal_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fetch runs once per view creation; `subscribeUi` shows whatever the LiveData emits.
        viewModel.fetchUser()
    }

    override fun onResume() {
        super.onResume()
        val bundle = Bundle()
        bundle.putString("categorie", "Mon compte")
        bundle.putString("sous_categorie", "Paramètres")
        NeonessApplication.analyticsFirebaseScreenTracking("screen_view", bundle)
    }


    // This runs on every return to the foreground. Both subscribe methods drop their earlier
    // observers first, so repeated starts do not stack duplicate callbacks.
    override fun onStart() {
        super.onStart()
        initAppBar()
        subscribeUi()
        subscribeNetworkConnectivity()
    }

    fun initAppBar() {
        (activity as? SettingActivity)?.run {
            supportActionBar?.run {
                title = arguments?.get("key_setting_title").toString()
                setIcon(null)
            }
            findViewById<MaterialToolbar>(R.id.setting_toolbar)?.setNavigationIcon(R.drawable.ic_back_grey)
        }
    }

    fun subscribeUi() {
        // Observers are bound to the fragment's own lifecycle, not the view's, so existing ones
        // are cleared before one is added again.
        viewModel.user.removeObservers(this)
        viewModel.user.observe(this, Observer {
            // Labels and values are newline-joined strings in two text views and must line up row
            // for row. Customers get three rows (member number, main club, gender), and both
            // strings end in a newline. Other users get only the gender row.
            val profileLabelInfo =
                if (it.user?.isCustomer == true) getString(R.string.my_neoness_personal_info_member_number) + "\n" + getString(
                    R.string.my_neoness_personal_info_club_ref_label
                ) + "\n" + getString(R.string.my_neoness_personal_info_gender_label) + "\n"
                else getString(R.string.my_neoness_personal_info_gender_label)
            // Uses the name of the first club marked as main, or "-" when the club list is null or
            // has no main club.
            val clubLabelInfo =
                it.clubs?.firstOrNull { it.club.isMain }?.club?.name ?: "-"

            it.user?.let { user ->
                val profileInfoData: String

                // The gender value is the name of a string resource
                if (it.user?.isCustomer == true)
                    // The gender is looked up as a string resource name in the app package. If no
                    // such resource exists, `getIdentifier` returns 0 and `getString` throws.
                    profileInfoData = "${user.customerNumber}\n${clubLabelInfo}\n" + (resources.getString(
                        resources.getIdentifier(
                            user.gender,
                            "string",
                            activity?.packageName
                        )
                    ) + "\n")
                else
                    profileInfoData =
                        resources.getString(
                            resources.getIdentifier(
                                user.gender,
                                "string",
                                activity?.packageName
                            )
                        )

                // The value text changes only when a user is present; the label text is set in
                // every case.
                tvProfileInfoData.text = profileInfoData
            }

            tvProfileInfoLabel.text = profileLabelInfo

            // A missing name, email or phone is shown as a single space. The address is joined as
            // street, locality, postal code and country with ", ", and is null when there is no
            // address.
            first_name_edit_text.setText(it.user?.firstName ?: " ")
            last_name_edit_text.setText(it.user?.lastName ?: " ")
            address_edit_text.setText(
                it.user?.address?.run { "$streetAddress, $locality, $postalCode, $country" }
            )
            email_edit_text.setText(it.user?.email ?: " ")
            telephone_edit_text.setText(it.user?.mobile ?: " ")
            telephone_fax_edit_text.setText(it.user?.landline ?: " ")

        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            activity?.onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    fun subscribeNetworkConnectivity() {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Each start replaces the connectivity LiveData with a new instance tied to the current
        // context.
        networkCapabilityLiveData?.removeObservers(this)
        val liveData = NetworkCapabilityLiveData(connectivityManager, context)
        networkCapabilityLiveData = liveData
        liveData.observe(this) {
            // Only a lost connection reacts, and other events are ignored. The activity is started
            // from the fragment, so its result comes back to this fragment with
            // `REQUEST_CODE_NO_NETWORK`.
            if (it == NetworkCapabilityLiveData.Event.NoConnection) {
                startActivityForResult(
                    Intent(activity, NoNetworkActivity::class.java),
                    NoNetworkActivity.REQUEST_CODE_NO_NETWORK
                )
            }
        }
    }
}
