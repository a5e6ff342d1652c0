/*
 * Asks the user to confirm a download in a bottom sheet whose three-line styled title states the
 * space needed. newInstance passes no arguments, so the caller must call setListener before the
 * view is created; initTitle reads totalSize and isFirstDownload in onViewCreated. These values
 * live only in fields, not in the arguments bundle. The confirm card calls the listener and then
 * dismisses the sheet; the other card only dismisses it.
 */
package fr.elnobex.neoness.app.ui.main.today.fragment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatTypefaceSpan
import kotlin.jvm.JvmStatic

class DownloadConfirmFragment : BottomSheetDialogFragment() {

    /**
     * This stays null until setListener runs; in that case confirming just dismisses the sheet.
     */
    private var listener: OnDownloadConfirmListener? = null
    /**
     * This is read as a byte count in decimal units, because initTitle divides it by 1000 twice to
     * get megabytes.
     */
    private var totalSize: Long = 0
    /**
     * The default true selects the first-time title text.
     */
    private var isFirstDownload: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_download_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initTitle()

        requireView().findViewById<CardView>(R.id.download_confirm_card_view).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }

        requireView().findViewById<CardView>(R.id.download_not_confirm_card_view).setOnClickListener {
            dismiss()
        }
    }

    private fun initTitle() {
        Log.e("totalSize", totalSize.toString())
        // For example, 1,500,000,000 gives 1500.0 MB and 1.5 GB, so the GB label is used;
        // 750,000,000 gives 750.0 MB and 0.75 GB, so the MB label is used.
        val megaByte: Double = (totalSize.toDouble() / 1000) / 1000
        val gigaByte: Double = megaByte / 1000
        Log.e("MB", megaByte.toString())
        Log.e("GB", gigaByte.toString())
        requireView().findViewById<AppCompatTextView>(R.id.download_confirm_title_text_view).apply {
            val spannableBuilder = SpannableStringBuilder()
            // A fresh array of span objects is built for each section, because attaching the same
            // span instance again would move it, not copy it.
            var spannableSpan = arrayOf(
                ForegroundColorSpan(getCompatColor(android.R.color.black)),
                context.getCompatTypefaceSpan(R.font.gilroy_bold),
                AbsoluteSizeSpan(24, true)
            )
            val startSpan = spannableBuilder.length
            spannableBuilder.append(if (isFirstDownload)
                context.getString(R.string.title_download_confirm_first_time)
            else
                context.getString(R.string.title_download_confirm)
            )
            for (span in spannableSpan) {
                // Each span ends at the builder's current length, and the EXCLUSIVE end keeps the
                // next appended section from inheriting this style.
                spannableBuilder.setSpan(span, startSpan, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            spannableSpan = arrayOf(
                ForegroundColorSpan(getCompatColor(R.color.primaryColor)),
                context.getCompatTypefaceSpan(R.font.gilroy_bold),
                AbsoluteSizeSpan(24, true)
            )
            // The start offset is taken before the newline, so the line break is styled with the
            // line it introduces.
            val startSpan1 = spannableBuilder.length
            spannableBuilder.append("\n")
            spannableBuilder.append(context.getString(R.string.label_my_neo_coach))
            for (span in spannableSpan) {
                spannableBuilder.setSpan(span, startSpan1, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            spannableSpan = arrayOf(
                ForegroundColorSpan(getCompatColor(android.R.color.black)),
                context.getCompatTypefaceSpan(R.font.gilroy_medium),
                AbsoluteSizeSpan(24, true)
            )
            val startSpan2 = spannableBuilder.length
            spannableBuilder.append("\n")
            spannableBuilder.append(
                if (gigaByte < 1)
                    context.getString(R.string.label_necessary,context.getString(R.string.label_mb, megaByte))
                else
                    context.getString(R.string.label_necessary,context.getString(R.string.label_gb, gigaByte))
            )
            for (span in spannableSpan) {
                spannableBuilder.setSpan(span, startSpan2, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            // Wrapping the builder in SpannedString gives the TextView a fixed copy of the text
            // and spans.
            text = SpannedString(spannableBuilder)
        }
    }

    /**
     * All three values must be set before the view is created, since initTitle reads them only
     * once, in onViewCreated.
     */
    fun setListener(isFirstDownload: Boolean, totalSize: Long, downloadConfirmListener: OnDownloadConfirmListener) {
        this.listener = downloadConfirmListener
        this.totalSize = totalSize
        this.isFirstDownload = isFirstDownload
    }

    companion object {
        /**
         * JvmStatic makes this factory callable from Java as a static method of the class.
         */
        @JvmStatic
        fun newInstance() = DownloadConfirmFragment()
    }

    interface OnDownloadConfirmListener {
        fun onConfirm()
    }
}
