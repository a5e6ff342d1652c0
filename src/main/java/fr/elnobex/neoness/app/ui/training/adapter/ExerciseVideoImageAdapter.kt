/*
 * Shows each training exercise as a 40dp square image in a RecyclerView, dims the selected one and
 * reports it to the listener. Binding chooses the exercise's active variant when one is set, then
 * the holder loads either a downloaded copy of the picture or the remote one through Glide. A
 * click stores the new selection and rebinds every row, and that rebinding is what calls the
 * listener. Decoration adds the spacing between the images.
 */
package fr.elnobex.neoness.app.ui.training.adapter

import android.graphics.Rect
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.data.model.TrainingExercise
import java.io.File

class ExerciseVideoImageAdapter(val listener: (TrainingExercise, index: Int) -> Unit) :
    RecyclerView.Adapter<ExerciseVideoImageAdapter.ImageViewHolder>() {

    /**
     * Starts at 0 and is kept when data is replaced; getCurrentExercise reads data at this index.
     */
    var selectedPosition = 0

    var data: List<TrainingExercise> = ArrayList()
        set(value) {
            field = value
            // Rebinds every row, which also calls the listener again for the selected row.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return ImageViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun getCurrentExercise(): TrainingExercise{
        return data[selectedPosition]
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val item = data[position] as TrainingExercise
        // variantExerciseIndex is 1-based, and 0 means the base exercise; for example, index 2
        // picks variants[1].
        val trainingExercise =
            if (item.variantExerciseIndex != 0 && item.variants?.isNotEmpty() == true) {
                item.variants[item.variantExerciseIndex - 1]
            } else {
                item
            }
        holder.itemView.apply {
            holder.loadImage(trainingExercise)
            alpha =  if (position == selectedPosition) {
                // Fires on every bind of the selected row, passing the base item rather than the
                // variant.
                listener.invoke(item,position)
                0.40F
            } else 1F

            setOnClickListener {
                // Uses the position captured when the row was bound; notifyDataSetChanged then
                // restyles all rows.
                selectedPosition = position
                notifyDataSetChanged()
            }
        }
    }

    class ImageViewHolder(itemView: AppCompatImageView) : RecyclerView.ViewHolder(itemView) {

        fun loadImage(trainingExercise: TrainingExercise) {
            // Keeps only the part after the last slash, so "a/b/c.jpg" becomes "c.jpg" and is
            // looked up under Exercises/Photo.
            val uri = trainingExercise.picture?.substring(trainingExercise.picture.lastIndexOf("/")+1)
            val imgFile = File(
                itemView.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "/Exercises/Photo/$uri"
            )

            // Use the downloaded copy when present, otherwise load the remote picture
            if (imgFile.exists()) {
                Glide.with(itemView).load(imgFile.path)
                    .error(R.drawable.ph_rectangle)
                    .placeholder(R.drawable.ph_rectangle)
                    .into(itemView as AppCompatImageView)
            } else {
                Glide.with(itemView).load(trainingExercise.picture)
                    .error(R.drawable.ph_rectangle)
                    .placeholder(R.drawable.ph_rectangle)
                    .into(itemView as AppCompatImageView)
            }
        }

        companion object {
            fun create(parent: ViewGroup): ImageViewHolder {
                // The image view itself is the item view, which is why loadImage can cast
                // itemView.
                return ImageViewHolder(AppCompatImageView(parent.context).apply {
                    layoutParams =
                        ViewGroup.LayoutParams(
                            dp(40),
                            dp(40)
                        )
                })
            }
        }

    }

    class Decoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            // The first item gets 8dp on the left and the others 4dp, so neighbouring images end
            // up 8dp apart.
            val left = if (parent.getChildAdapterPosition(view) == 0)
                view.dp(8)
            else
                view.dp(4)
            // The last item gets 8dp on the right; the top and bottom are always 8dp.
            val right = if (parent.adapter?.itemCount == parent.getChildAdapterPosition(view) + 1)
                view.dp(8)
            else
                view.dp(4)
            outRect.set(left, view.dp(8), right, view.dp(8))
        }
    }

}
