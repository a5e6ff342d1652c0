/*
 * Shows a list of episode speakers in a RecyclerView. Assigning `data` triggers a full refresh,
 * `onCreateViewHolder` inflates one row layout, and `onBindViewHolder` hands the speaker at that
 * position to the holder's `bind`, which fills the name, the description and a rounded avatar. The
 * nested `Decoration` adds padding around each row and must be attached to the RecyclerView
 * separately.
 */
package fr.elnobex.neoness.app.ui.episode.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.data.model.EpisodeSpeaker

class EpisodeSpeakerAdapter : RecyclerView.Adapter<EpisodeSpeakerAdapter.EpisodeViewHolder>() {

    /**
     * Only assigning a new list refreshes the rows, and it redraws all of them because no diff is
     * computed.
     */
    var data = listOf<EpisodeSpeaker>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(episodeSpeaker: EpisodeSpeaker) {
            with(itemView) {
                // First and last name are joined with " - ", so "Ada" and "Lovelace" show as "Ada
                // - Lovelace".
                findViewById<AppCompatTextView>(R.id.holder_speaker_name_text_view).text =
                    "${episodeSpeaker.firstName} - ${episodeSpeaker.lastName}"
                findViewById<AppCompatTextView>(R.id.holder_speaker_desc_text_view).text =
                    episodeSpeaker.description
                // The avatar is cropped to fill the view, then its corners are rounded with a 25
                // dp radius converted to pixels.
                Glide.with(findViewById<AppCompatImageView>(R.id.holder_speaker_avatar_image_view))
                    .load(episodeSpeaker.avatar)
                    .transform(CenterCrop(), RoundedCorners(context.dp(25)))
                    .into(findViewById<AppCompatImageView>(R.id.holder_speaker_avatar_image_view))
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
            val childAdapterPosition = parent.getChildAdapterPosition(view)
            // With no adapter attached, the row is treated as not last.
            val isLastItem =
                parent.adapter?.let { childAdapterPosition == it.itemCount - 1 } ?: false
            // The last item gets no bottom spacing
            if (isLastItem) {
                outRect.set(view.dp(16), view.dp(12), view.dp(16), view.dp(0))
            } else {
                // Every other row gets 16 dp on each side and 12 dp above and below, so two
                // neighbouring rows are 24 dp apart.
                outRect.set(view.dp(16), view.dp(12), view.dp(16), view.dp(12))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        return EpisodeViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.holder_episode_speaker_item, parent, false)
        )
    }

    override fun getItemCount(): Int = data.size

    /**
     * The position indexes `data` directly, which holds because `getItemCount` reports
     * `data.size`.
     */
    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) = holder.bind(data[position])
}
