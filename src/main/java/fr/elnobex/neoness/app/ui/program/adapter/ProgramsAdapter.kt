/*
 * Shows programs as cards in a RecyclerView and reports a tap to the caller through a lambda that
 * gets the tapped program and its position. The list lives in data, which the caller replaces with
 * submitList or extends with appendList, and each change redraws every row. Rows are inflated by
 * the view holder's create and filled by bind, which sets the texts, the rounded picture and the
 * click handler. Decoration is a separate item decoration that spaces the cards and adds extra
 * space below the last one.
 */
package fr.elnobex.neoness.app.ui.program.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.Program

/**
 * When isLocked is true every row is drawn at half opacity, but taps are still passed to listener.
 */
class ProgramsAdapter(
    private val listener : (Program, Int) -> Unit,
    val isLocked: Boolean = false
) :
    RecyclerView.Adapter<ProgramsAdapter.ProgramItemViewHolder>() {

    /**
     * Any assignment to this property redraws the whole list through notifyDataSetChanged.
     */
    var data: MutableList<Program> = mutableListOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramItemViewHolder {
        return ProgramItemViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    fun submitList(list: MutableList<Program>?) {
        // A null list becomes an empty one, which clears the screen; otherwise a copy is stored,
        // so later changes to the caller's list do not reach the adapter.
        data = list?.toMutableList() ?: mutableListOf()
        notifyDataSetChanged()
    }

    fun appendList(list: MutableList<Program>?) {
        // Adds the new programs after the current ones; a null list adds nothing but still
        // triggers a full redraw.
        data.addAll(list?.toMutableList() ?: mutableListOf())
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProgramItemViewHolder, position: Int) {
        holder.bind(data[position], isLocked, listener, position)
    }

    class ProgramItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: Program?, isLocked: Boolean, listener: (Program, Int) -> Unit, position: Int) {
            itemView.apply {
                // A null program skips all binding.
                item?.let {

                    when {
                        isLocked -> alpha = 0.5f
                        else -> alpha = 1f
                    }

                    findViewById<AppCompatTextView>(R.id.program_title_text_view).text = it.name
                    findViewById<AppCompatTextView>(R.id.program_duration_text_view).text =
                        context.getString(R.string.program_duration_text, it.numberOfWeek ?: 0)
                    findViewById<AppCompatTextView>(R.id.program_level_text_view).text =
                        context.getString(R.string.program_level_text, it.level)
                    findViewById<AppCompatTextView>(R.id.program_goals_text_view).text =
                        it.goals?.joinToString(", ") { it.name }
                    val sportsNames = it.sports?.joinToString(", ") { it.name }
                    findViewById<AppCompatTextView>(R.id.program_sports_text_view).text = sportsNames

                    // The picture is center-cropped first and then has its corners rounded by 20
                    // dp, so the rounding follows the cropped shape that fills the view.
                    GlideApp.with(findViewById<AppCompatImageView>(R.id.program_image_view))
                        .load(it.listPicture)
                        .apply(
                            RequestOptions().transform(
                                CenterCrop(),
                                RoundedCorners(dp(20))
                            )
                        ).into(findViewById<AppCompatImageView>(R.id.program_image_view))

                    setOnClickListener {
                        // The position passed here is the one captured when the row was bound.
                        listener(item, position)
                    }
                }
            }
        }

        companion object {

            fun create(parent: ViewGroup): ProgramItemViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.holder_programs,
                    parent, false
                )
                return ProgramItemViewHolder(view)
            }
        }
    }

    class Decoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Only the last adapter position gets a 16 dp bottom offset: with 5 items that is
            // position 4 (itemCount 5 minus 1). With no adapter the right side is null, the test
            // fails, and 8 dp is used.
            if (parent.getChildAdapterPosition(view) == parent.adapter?.itemCount?.minus(1))
                outRect.set(view.dp(16), view.dp(8), view.dp(16), view.dp(16))
            else
                outRect.set(view.dp(16), view.dp(8), view.dp(16), view.dp(8))
        }
    }
}
