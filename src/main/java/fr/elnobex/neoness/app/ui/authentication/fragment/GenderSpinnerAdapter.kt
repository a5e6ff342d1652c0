/*
 * Spinner adapter over a list of strings that builds a fresh text view for every row and never
 * reuses convertView. The closed spinner shows white text. Drop-down rows are black, and the first
 * entry acts as a hint that is hidden in the open list.
 */
package fr.elnobex.neoness.app.ui.authentication.fragment

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.appcompat.widget.AppCompatTextView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor

class GenderSpinnerAdapter : BaseAdapter() {

    /**
     * Assigning a new list triggers notifyDataSetChanged so the spinner redraws with it.
     */
    var data: List<String> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Requires a non-null parent, whose context is used to build the view.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = newInstance(parent!!).also { textView ->
        textView.text = data.get(position)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View = newInstance(parent!!, true).also { textView ->
        textView.setTextColor(textView.context.getCompatColor(android.R.color.black))
        textView.text = data.get(position)
        // Position 0 still shows in the closed spinner as the hint. Here it is collapsed to zero
        // height and GONE so it cannot be picked from the list.
        if (position == 0) {
            // Hide first hint
            textView.height = 0
            textView.visibility = View.GONE
        }
    }

    /**
     * getItem returns null for every position and every id is 0, so the selected text has to come
     * from data.
     */
    override fun getItem(position: Int): String? = null

    override fun getItemId(position: Int): Long = 0

    override fun getCount(): Int {
        return data.size
    }

    companion object {
        /**
         * Padding is 32dp at the start, 12dp top and bottom for drop-down rows and 8dp otherwise.
         * The API 23 overload of setTextAppearance is used where available, with the context form
         * below it. White is set after the appearance, and getDropDownView overrides it with
         * black.
         */
        fun newInstance(parent: ViewGroup, isDropDownView: Boolean = false): AppCompatTextView = AppCompatTextView(parent.context).also { textView ->
            textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            textView.setPadding(
                textView.dp(32),
                if (isDropDownView) textView.dp(12) else textView.dp(8),
                0,
                if (isDropDownView) textView.dp(12) else textView.dp(8)
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                textView.setTextAppearance(R.style.Neoness_Training_Popular_Name_TextAppearance)
            } else {
                textView.setTextAppearance(
                    textView.context,
                    R.style.Neoness_Training_Popular_Name_TextAppearance
                )
            }
            textView.setTextColor(textView.context.getCompatColor(android.R.color.white))
        }
    }
}
