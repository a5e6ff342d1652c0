/*
 * Shows each HelpAction as a full-width bordered button and, on tap, logs an analytics event and
 * opens the action's URL in a viewing activity. The list is the enum itself: item count and
 * binding both read HelpAction.values(), so adding a constant adds a row with no other change.
 * Each holder styles its MaterialButton in code once, when it is created. Binding then only swaps
 * the label and the click listener.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatFont

class HelpActionAdapter : RecyclerView.Adapter<HelpActionAdapter.HelpActionViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = HelpActionViewHolder.create(parent)

    override fun getItemCount() = HelpAction.values().size

    override fun onBindViewHolder(holder: HelpActionViewHolder, position: Int) {
        val item = HelpAction.values()[position]

        holder.setText(item.textResource)

        holder.itemView.setOnClickListener {
           // The event key follows the row position rather than the item, so it matches only while
           // HelpCenter is the first constant; position 1 and any later one report
           // profile_billing.
           if(position== 0){
                eventTracking("profile_helpcenter")
            } else {
                eventTracking("profile_billing")
            }

            // The URL string is resolved twice, once for the click event and once for the
            // ACTION_VIEW intent that startActivity launches.
            NeonessApplication.analyticsFirebaseClickEvent(it.context.getString(item.urlResource))
            it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.context.getString(item.urlResource))))
        }
    }
    /**
     * Sends the same key to both trackers, Firebase with an empty parameter list and Batch with
     * the key alone.
     */
    fun eventTracking(key: String) {
        //bundle
        val list = arrayListOf<Map<String, String>>()
        NeonessApplication.analyticsFirebaseEvent(key, list)
        //batch
        NeonessApplication.trackingBatchEvent(key)
    }

    class HelpActionViewHolder(itemView: MaterialButton) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup) = HelpActionViewHolder(MaterialButton(parent.context, null, R.style.Neoness_Main_MyProfile_BorderedButton))
        }

        init {
            with(itemView) {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56))
                elevation = 0f
                backgroundTintList = ColorStateList.valueOf(getCompatColor(android.R.color.white))
                cornerRadius = dp(16)
                rippleColor = ColorStateList.valueOf(getCompatColor(fr.elnobex.neoness.R.color.primaryColor))
                typeface = getCompatFont(fr.elnobex.neoness.R.font.gilroy_medium)
                setTextColor(getCompatColor(fr.elnobex.neoness.R.color.brownish_grey))
                textSize = 16f
                isAllCaps = false
                strokeColor = ColorStateList.valueOf(getCompatColor(fr.elnobex.neoness.R.color.very_light_purple))
                strokeWidth = dp(1)
                letterSpacing = 0f
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(32), 0, dp(16), 0)
            }
        }

        fun setText(@StringRes res: Int) {
            (itemView as MaterialButton).setText(res)
        }
    }
}
