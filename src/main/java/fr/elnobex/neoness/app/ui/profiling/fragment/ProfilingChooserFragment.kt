/*
 * Gives the profiling steps their shared layout and grid behaviour. It inflates the chooser
 * screen, binds a two-column RecyclerView to this fragment's single ChooserAdapter, and offers
 * showNextButton for subclasses to call after the selection changes. The view model is read lazily
 * from the host activity, so subclasses can touch it only once attached. Subclasses add their own
 * title, item listener and fetch in their own onViewCreated, after calling this one.
 */
package fr.elnobex.neoness.app.ui.profiling.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.profiling.ProfilingActivity
import fr.elnobex.neoness.app.ui.profiling.adapter.ChooserAdapter
import fr.elnobex.neoness.app.ui.profiling.adapter.ProfilingItemViewDecorator
import fr.elnobex.neoness.app.viewmodel.ProfilingViewModel
import fr.elnobex.neoness.data.model.ProfilingItem

/**
 * Base of the profiling steps that show a two-column grid of checkable cards (goals, motivations,
 * sports, training places). Subclasses set the title, attach the item listener and fetch their
 * list; the next button is shown once at least one card is checked.
 */
abstract class ProfilingChooserFragment : Fragment() {

    /**
     * Shared with the other profiling steps through the host ProfilingActivity. Throws if first
     * read while the fragment is not attached to one.
     */
    protected val viewModel: ProfilingViewModel by lazy {
        (activity as? ProfilingActivity)?.profilingViewModel
            ?: throw IllegalStateException("Activity is not attached")
    }

    /**
     * Created with the fragment and kept when the view is recreated. Each new RecyclerView is
     * bound to this same instance in onViewCreated.
     */
    protected val adapter = ChooserAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_profiling_chooser, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.chooser_recycler_view).apply {
            // Two cards per row; an odd last card takes the whole row, where ChooserAdapter
            // centres it.
            layoutManager = GridLayoutManager(context, 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Example: with 5 items, position 4 is last and even, so it spans 2
                        // columns. With 4 items, position 3 is odd and spans 1, so every row is
                        // full.
                        val count = this@ProfilingChooserFragment.adapter.itemCount
                        return if (position == count - 1 && position % 2 == 0) 2 else 1
                    }
                }
            }
            adapter = this@ProfilingChooserFragment.adapter
            // The decoration is added only when none is present, so at most one
            // ProfilingItemViewDecorator is ever attached.
            if (itemDecorationCount == 0) {
                addItemDecoration(ProfilingItemViewDecorator())
            }
        }
    }

    /**
     * Shows the next button while at least one item of the selection is checked. The change is
     * animated only when the visibility actually changes.
     */
    protected fun showNextButton(selection: Map<ProfilingItem, Boolean>) {
        // Does nothing when the fragment currently has no view.
        val root = view ?: return
        val nextButton = root.findViewById<MaterialButton>(R.id.next_button)
        // An empty map, or one that holds only false values, hides the button.
        val visibility = if (selection.containsValue(true)) View.VISIBLE else View.GONE
        if (nextButton.visibility != visibility) {
            // The cast requires the inflated layout's root to be a FrameLayout. The transition
            // animates the button appearing or going away.
            TransitionManager.beginDelayedTransition(root as FrameLayout)
            nextButton.visibility = visibility
        }
    }
}
