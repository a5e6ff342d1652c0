/*
 * Shows related episodes from paged data, using the companion `DiffUtil` callback to work out
 * which rows changed between pages. Each bound row shows the duration in whole minutes and a
 * two-size uppercase title: the master class name is large, and the separator with the episode
 * title is small. It also shows the subtitle and a rounded picture. Tapping a row calls the
 * constructor's listener with that episode and its position.
 */
package fr.elnobex.neoness.app.ui.episode.adapter

import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.sp
import fr.elnobex.neoness.data.model.Episode
import java.time.Duration
import java.util.Locale

/**
 * The listener receives the bound episode and the position it had when the row was last bound.
 */
class RelatedEpisodesPagedAdapter(private val listener: (episode: Episode, position: Int) -> Unit) :
    PagingDataAdapter<Episode, RelatedEpisodesPagedAdapter.EpisodeViewHolder>(Companion) {

    class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {

            /**
             * The row is inflated without attaching it to the parent, because the RecyclerView
             * attaches it itself.
             */
            fun create(parent: ViewGroup): EpisodeViewHolder {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.holder_related_episode_item, parent, false)
                return EpisodeViewHolder(view)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        return EpisodeViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        with(holder.itemView) {
            // `getItem` returns null for a slot whose data is not loaded yet, and binding such a
            // slot throws here.
            val item = getItem(position) ?: throw IllegalArgumentException("item must not be null")
            // Both branches cut off leftover seconds, so a duration of 150 gives 2 either way.
            val time = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Duration.ofSeconds(item.duration.toLong()).toMinutes().toInt()
            } else {
                item.duration / 60
            }
            findViewById<AppCompatTextView>(R.id.holder_program_episode_time_text_view).text =
                context.getString(R.string.details_training_duration, time)

            val episodeTitleTextView =
                findViewById<AppCompatTextView>(R.id.holder_program_episode_title_text_view)
            val episodeTitleSpannableString = SpannableStringBuilder()
            val textShiny = AbsoluteSizeSpan(episodeTitleTextView.sp(24))
            var oldLength = episodeTitleSpannableString.length
            // If `masterClass` or its name is null, an empty string is appended and the large span
            // covers no characters.
            episodeTitleSpannableString.append(item.masterClass?.name?.uppercase(Locale.getDefault()).orEmpty())
            // The 24 sp span runs from the start to the end of the name, so "YOGA" gets the range
            // 0 to 4.
            episodeTitleSpannableString.setSpan(
                textShiny,
                oldLength,
                episodeTitleSpannableString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            val textNormal = AbsoluteSizeSpan(episodeTitleTextView.sp(14))
            // The second span starts where the name ended, so it covers the " - " separator and
            // the title at 14 sp; in "YOGA - INTRO" that is 4 to 12.
            oldLength = episodeTitleSpannableString.length
            episodeTitleSpannableString.append(" - ")
            episodeTitleSpannableString.append(item.title?.uppercase(Locale.getDefault()).orEmpty())
            episodeTitleSpannableString.setSpan(
                textNormal,
                oldLength,
                episodeTitleSpannableString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            // The builder is copied into a `SpannedString` before it is set on the view.
            episodeTitleTextView.text = SpannedString(episodeTitleSpannableString)

            findViewById<AppCompatTextView>(R.id.holder_program_episode_sub_title_text_view).text =
                item.subTitle
            Glide.with(findViewById<AppCompatImageView>(R.id.holder_program_episode_image_view))
                .load(item.listPicture)
                .transform(CenterCrop(), RoundedCorners(context.dp(20)))
                .into(findViewById<AppCompatImageView>(R.id.holder_program_episode_image_view))
            // The position is fixed when the row is bound and is not read again at click time.
            setOnClickListener { listener(item, position) }
        }
    }

    companion object : DiffUtil.ItemCallback<Episode>() {
        /**
         * Two items count as the same only when they are the same object instance, so equal but
         * separate instances are treated as one removal and one insertion.
         */
        override fun areItemsTheSame(oldItem: Episode, newItem: Episode): Boolean {
            return oldItem === newItem
        }

        /**
         * Contents are compared with `==`, so a row is rebound only when `equals` reports a
         * difference.
         */
        override fun areContentsTheSame(oldItem: Episode, newItem: Episode): Boolean {
            return oldItem == newItem
        }
    }
}
