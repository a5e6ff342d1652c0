/*
 * Binds the home-screen sync card: the download and update flags pick the header, title and click
 * arguments, the card is hidden when neither is set, and the button label follows updateText.
 * Headers come from annotated string resources whose first annotation, when it is
 * color=primaryColor, is recoloured with the primary colour. The create factory inflates the card
 * layout for a RecyclerView parent.
 */
package fr.elnobex.neoness.app.view.viewholder

import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isGone
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.getCompatColor

class SyncHomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(needUpdate: Boolean, dataDownloaded: Boolean, updateText: Boolean, onSyncListener: (isClicked: Boolean, isFirstDownload: Boolean) -> Unit) {
        // Made visible first because a recycled holder may have been hidden by an earlier bind.
        itemView.findViewById<LinearLayoutCompat>(R.id.holder_sync_parent).isGone = false
        // dataDownloaded takes precedence over needUpdate: with both true this branch runs and the
        // click passes isFirstDownload as true.
        if (dataDownloaded) {
            itemView.findViewById<AppCompatTextView>(R.id.holder_sync_header_text_view).spannedTextView(R.string.my_profile_tab_my_sync_header)

            itemView.findViewById<AppCompatTextView>(R.id.holder_sync_title).setText(R.string.my_profile_tab_my_sync_content_title)
            itemView.findViewById<AppCompatTextView>(R.id.holder_sync_description).setText(R.string.my_profile_tab_my_sync_description)
            itemView.findViewById<MaterialButton>(R.id.holder_sync_download)
                .setOnClickListener { onSyncListener.invoke(true, true) }
        } else if (needUpdate) {
            itemView.findViewById<AppCompatTextView>(R.id.holder_sync_header_text_view).spannedTextView(R.string.my_profile_tab_my_sync_update_header)

            itemView.findViewById<AppCompatTextView>(R.id.holder_sync_title).setText(R.string.my_profile_tab_my_sync_content_update_title)
            itemView.findViewById<AppCompatTextView>(R.id.holder_sync_description).setText(R.string.my_profile_tab_my_sync_description)
            itemView.findViewById<MaterialButton>(R.id.holder_sync_download)
                .setOnClickListener { onSyncListener.invoke(true, false) }
        } else {
            // Neither flag set: the card is hidden, though the button label below is still set.
            itemView.findViewById<LinearLayoutCompat>(R.id.holder_sync_parent).isGone = true
        }

        // Applied after the branches, whichever one ran, switching between the downloading and
        // download labels.
        if (updateText) itemView.findViewById<MaterialButton>(R.id.holder_sync_download).setText(R.string.label_downloading)
        else itemView.findViewById<MaterialButton>(R.id.holder_sync_download).setText(R.string.label_download)
    }

    private fun AppCompatTextView.spannedTextView(@StringRes res: Int) {
        // The resource must contain markup with at least one annotation; otherwise the cast or the
        // index 0 lookup throws.
        val string = this.context.getText(res) as SpannedString
        val annotation = string.getSpans(0, string.length, Annotation::class.java)[0]

        // Copied into a SpannableString because a SpannedString cannot take new spans; only the
        // first annotation is examined.
        val spannable = SpannableString(string)
        if (annotation.key == "color" && annotation.value == "primaryColor"
        ) {
            spannable.setSpan(
                ForegroundColorSpan(itemView.getCompatColor(R.color.primaryColor)),
                string.getSpanStart(annotation),
                string.getSpanEnd(annotation),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        this.text = spannable
    }

    companion object {
        fun create(parent: ViewGroup): SyncHomeViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.holder_home_sync, parent, false)
            return SyncHomeViewHolder(view)
        }
    }
}
