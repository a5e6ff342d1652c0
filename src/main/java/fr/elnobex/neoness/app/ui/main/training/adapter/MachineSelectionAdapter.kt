/*
 * Shows a list of tappable cards that lead to different ways of picking a training machine, inside
 * a RecyclerView. The adapter draws its rows from one of two fixed choice lists, chosen by a
 * network flag that only updateNetwork changes. Each choice supplies its title, subtitle, image
 * and a navigation action id. When a card is tapped, the card view and that id go to the callback
 * given to the constructor. Decoration adds the spacing around the cards, with extra room under
 * the last one.
 */
package fr.elnobex.neoness.app.ui.main.training.adapter

import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.data.utility.CaseIterable

class MachineSelectionAdapter(
    private val onMachineSelectionNavigationChoiceClick: (
        itemView: View,
        navId: Int
    ) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts true, so the online list is shown until updateNetwork(false) is called.
     */
    private var isNetworkAvailable: Boolean = true

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ItemViewHolder.createHolder(parent)

    /**
     * With the lists below, this is 2 rows when online and 1 when offline.
     */
    override fun getItemCount() = if(isNetworkAvailable)  NavigationChoice.values.size else NavigationChoiceOffline.values.size

    /**
     * The position indexes whichever list matches the current flag, so getItemCount must count
     * that same list.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.run {
            if(isNetworkAvailable){
                val choice = NavigationChoice.values[position]
                findViewById<AppCompatImageView>(R.id.main_machine_manual_image_view).setImageResource(choice.imageRes)
                findViewById<AppCompatTextView>(R.id.main_machine_manual_title).setText(choice.titleRes)
                findViewById<AppCompatTextView>(R.id.main_machine_manual_subtitle).setText(choice.subtitleRes)
                // Builds a white shape whose eight corner radii (an x and y radius for each of the
                // four corners) are all 16dp. It is wrapped in a ripple tinted with the primary
                // color. The second shape is the ripple mask, which keeps the ripple inside the
                // rounded corners.
                background = run {
                    val colorStateList = ColorStateList.valueOf(getCompatColor(R.color.primaryColor))
                    val drawable = ShapeDrawable(
                        RoundRectShape(
                            FloatArray(8) { dpF(16) }.toTypedArray().toFloatArray(),
                            null,
                            null
                        )
                    )
                    drawable.setTint(getCompatColor(android.R.color.white))
                    RippleDrawable(
                        colorStateList, drawable, ShapeDrawable(
                            RoundRectShape(
                                FloatArray(8) { dpF(16) }.toTypedArray().toFloatArray(),
                                null,
                                null
                            )
                        )
                    )
                }
                // The listener is set again on every bind, so a recycled view always reports the
                // action of the choice it now shows.
                setOnClickListener { onMachineSelectionNavigationChoiceClick(this, choice.actionId) }
            } else {
                // Same binding as the online branch, but with the offline list.
                val choice = NavigationChoiceOffline.values[position]
                findViewById<AppCompatImageView>(R.id.main_machine_manual_image_view).setImageResource(choice.imageRes)
                findViewById<AppCompatTextView>(R.id.main_machine_manual_title).setText(choice.titleRes)
                findViewById<AppCompatTextView>(R.id.main_machine_manual_subtitle).setText(choice.subtitleRes)
                background = run {
                    val colorStateList = ColorStateList.valueOf(getCompatColor(R.color.primaryColor))
                    val drawable = ShapeDrawable(
                        RoundRectShape(
                            FloatArray(8) { dpF(16) }.toTypedArray().toFloatArray(),
                            null,
                            null
                        )
                    )
                    drawable.setTint(getCompatColor(android.R.color.white))
                    RippleDrawable(
                        colorStateList, drawable, ShapeDrawable(
                            RoundRectShape(
                                FloatArray(8) { dpF(16) }.toTypedArray().toFloatArray(),
                                null,
                                null
                            )
                        )
                    )
                }
                setOnClickListener { onMachineSelectionNavigationChoiceClick(this, choice.actionId) }
            }
        }
    }

    fun updateNetwork(isNetworkAvailable: Boolean) {
        this.isNetworkAvailable = isNetworkAvailable
        // Both the row count and the row contents change with the flag, so the whole list is
        // refreshed rather than single items.
        notifyDataSetChanged()
    }

    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            val itemPosition = parent.getChildAdapterPosition(view)
            // Every card gets 16dp on its sides. Vertically, the first card gets 16dp on top and
            // the last gets 72dp below, and every other edge gets 8dp. With 2 items, item 0 gets
            // top 16 and bottom 8, and item 1 gets top 8 and bottom 72. With no adapter, the last
            // index falls back to 0.
            outRect.set(
                view.dp(16),
                if (itemPosition == 0) view.dp(16) else view.dp(8),
                view.dp(16),
                if (itemPosition == parent.adapter?.run { itemCount - 1 } ?: 0) view.dp(72) else view.dp(8)
            )
        }
    }

    /**
     * The resources each card needs: string ids for the texts, a drawable id for the image, and a
     * navigation action id passed to the click callback.
     */
    interface MainMachineResources {
        @get:StringRes
        val titleRes: Int

        @get:StringRes
        val subtitleRes: Int

        @get:DrawableRes
        val imageRes: Int

        @get:IdRes
        val actionId: Int
    }

    /**
     * The private constructor means only the nested objects can be choices. The order of values
     * sets the order of the cards on screen.
     */
    abstract class NavigationChoice private constructor() : MainMachineResources {

        object MachineManualScanner : NavigationChoice() {

            override val titleRes = R.string.machine_manual_scanner_selection_title

            override val subtitleRes = R.string.machine_manual_scanner_selection_subtitle

            override val imageRes = R.drawable.ic_scan

            /**
             * Leads to the machine scanning screen.
             */
            override val actionId: Int = R.id.action_machine_manual_fragment_to_scan_machine_fragment
        }

        object MachineManualClub : NavigationChoice() {

            override val titleRes = R.string.machine_all_selection_title

            override val subtitleRes = R.string.machine_all_selection_subtitle

            override val imageRes = R.drawable.ic_training_machine_manual

            /**
             * Leads to the screen listing all machines.
             */
            override val actionId: Int = R.id.action_machine_manual_fragment_to_all_machine_fragment
        }

        companion object: CaseIterable<NavigationChoice> {
            override val values: List<NavigationChoice> = listOf(
                MachineManualScanner,
                MachineManualClub
            )
        }
    }

    /**
     * The offline list has only the all-machines choice, so the scanner card is not offered when
     * the network flag is false.
     */
    abstract class NavigationChoiceOffline private constructor() : MainMachineResources {

        object MachineManualClub : NavigationChoiceOffline() {

            override val titleRes = R.string.machine_all_selection_title

            override val subtitleRes = R.string.machine_all_selection_subtitle

            override val imageRes = R.drawable.ic_training_machine_manual

            override val actionId: Int = R.id.action_machine_manual_fragment_to_all_machine_fragment
        }

        companion object: CaseIterable<NavigationChoiceOffline> {
            /**
             * Declared with the narrower element type, which still satisfies the
             * CaseIterable<NavigationChoiceOffline> contract because List is covariant.
             */
            override val values: List<MachineManualClub> = listOf(
                MachineManualClub
            )
        }
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            /**
             * Inflates with attachToRoot false, because the RecyclerView attaches the view itself.
             * The parent is passed so that the layout parameters from the XML are applied.
             */
            internal fun createHolder(parent: ViewGroup): ItemViewHolder {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.holder_machine_selection, parent, false)
                return ItemViewHolder(view)
            }
        }
    }
}
