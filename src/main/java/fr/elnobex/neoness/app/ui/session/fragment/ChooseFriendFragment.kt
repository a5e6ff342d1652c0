/*
 * Lists the user's friends so one can be picked for a new session, using the view model owned by
 * the hosting NewSessionActivity. onViewCreated wires the toolbar back action and the add-friend
 * dialog, then builds the list, starts observing network events and requests the friends, in that
 * order. That order matters because the friends callback writes into the adapter, a lateinit field
 * that only initRecyclerView sets. Tapping a friend moves to the date step with that friend as the
 * "arg_friend" argument, while network events drive the progress bar and toasts.
 */
package fr.elnobex.neoness.app.ui.session.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.findNavController
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.session.NewSessionActivity
import fr.elnobex.neoness.app.ui.session.adapter.SessionFriendsAdapter
import fr.elnobex.neoness.app.viewmodel.SessionViewModel
import fr.elnobex.neoness.data.model.UserSessionFriend
import fr.elnobex.neoness.data.network.common.NetworkEvent

class ChooseFriendFragment : Fragment() {

    /**
     * Resolved on first use, which is in onViewCreated. It throws IllegalStateException if the
     * activity is null at that time or is not a NewSessionActivity.
     */
    private val sessionViewModel: SessionViewModel by lazy {
        (activity as? NewSessionActivity)?.let {
            it.sessionViewModel
        } ?: throw IllegalStateException("Activity is not attached")
    }

    /**
     * Set only by initRecyclerView. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionFriendsAdapter: SessionFriendsAdapter

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to this screen logs the "reservation" screen again,
        // with category "Duopass".
        NeonessApplication.analyticsFirebaseScreenTracking(
                "reservation",Bundle().apply {
            putString("reservation_categorie", "Duopass")
        }
        )
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_friend, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.new_session_choose_friend_tool_bar).setNavigationOnClickListener { activity?.onBackPressed() }
        // The add-friend dialog is shown through childFragmentManager, so it belongs to this
        // fragment.
        requireView().findViewById<MaterialButton>(R.id.new_friend_button)
                .setOnClickListener { _ ->
                    AddNewFriendFragment.newInstance().show(childFragmentManager, "AddNewFriendFragment")
                }

        initRecyclerView()
        observeNetworkEvent()
        subscribeFriends()
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.new_session_choose_friend_root_view).apply {
            // Each new view gets a new adapter, which replaces the adapter that was attached to
            // the previous view.
            sessionFriendsAdapter = SessionFriendsAdapter(object : SessionFriendsAdapter.OnSessionFriendsListener {
                override fun onClick(userSession: UserSessionFriend) {
                    // UserSessionFriend travels in the bundle as a Parcelable, under the same
                    // "arg_friend" key that SessionFailureFragment reads.
                    findNavController().navigate(R.id.action_fragment_choose_friend_to_fragment_choose_date, bundleOf("arg_friend" to userSession))
                }
            }).also {
                adapter = it
            }
            // The check keeps a single Decoration if this runs again on the same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(SessionFriendsAdapter.Decoration())
            }
        }
    }

    private fun subscribeFriends() {
        sessionViewModel.getFriends {
            // A null result empties the list instead of keeping the old rows, and a non-null
            // result is copied into a new mutable list.
            sessionFriendsAdapter.data = it?.toMutableList() ?: mutableListOf()
        }
    }

    private fun observeNetworkEvent() {
        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed and is
        // added again for each new view.
        sessionViewModel.networkEvent.observe(viewLifecycleOwner) {
            when (it) {
                is NetworkEvent.Loading -> {
                    requireView().findViewById<ProgressBar>(R.id.new_session_progress_bar)?.visibility = View.VISIBLE
                }
                is NetworkEvent.Success -> {
                    requireView().findViewById<ProgressBar>(R.id.new_session_progress_bar)?.visibility = View.GONE
                }
                is NetworkEvent.Error -> {
                    requireView().findViewById<ProgressBar>(R.id.new_session_progress_bar)?.visibility = View.GONE
                    when (it.res) {
                        // These three generic messages only hide the progress bar. Any other
                        // resource id is shown as a toast.
                        R.string.network_error_message, R.string.api_error_generic_message, R.string.api_error_data_empty_generic_message -> {
                            // No toast for these generic errors
                        }
                        else -> {
                            Toast.makeText(context, it.res, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                is NetworkEvent.ApiMessage -> {
                    requireView().findViewById<ProgressBar>(R.id.new_session_progress_bar)?.visibility = View.GONE
                    // Unlike Error, which carries a string resource id, ApiMessage carries the
                    // text to show directly.
                    Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment ChooseFriendFragment.
         */
        @JvmStatic
        fun newInstance() = ChooseFriendFragment().apply {
            // The bundle is left empty, so newInstance passes no parameters.
            arguments = Bundle().apply {
            }
        }
    }
}
