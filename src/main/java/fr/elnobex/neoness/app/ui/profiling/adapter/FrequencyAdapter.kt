/*
 * Supplies a ViewPager with eight pages, each a large centred text view showing its position, 0 to
 * 7, and also serves as the pager's page transformer, shrinking and fading pages as they leave the
 * centre. Each page is built in code, added straight to the container and removed again on
 * destroy, and the view itself is the key object the pager tracks.
 */
package fr.elnobex.neoness.app.ui.profiling.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatFont
import kotlin.math.abs
import kotlin.math.max

class FrequencyAdapter : PagerAdapter(), ViewPager.PageTransformer {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the created view as the key object, so identity with the view is
        // enough to match them.
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // removeViewInLayout takes the page out without requesting a new layout pass.
        container.removeViewInLayout(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = AppCompatTextView(container.context).apply {
            this.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The label is the page position, so the pages read 0 through 7.
            this.text = "$position"
            this.textSize = 225F
            this.textAlignment = View.TEXT_ALIGNMENT_CENTER
            this.gravity = Gravity.CENTER
            this.typeface = getCompatFont(R.font.gilroy_regular)
            this.setTextColor(getCompatColor(R.color.primaryColor))
        }

        container.addView(view)

        return view
    }

    override fun getCount(): Int {
        // The pager always offers exactly eight pages.
        return 8
    }

    override fun transformPage(view: View, position: Float) {

        when {
            // Pages fully off-screen to the left, below -1, are made invisible.
            position < -1 -> {
                view.alpha = 0F
            }
            position <= 1 -> {
                // Scale falls linearly with distance from the centre but is clamped at MIN_SCALE;
                // for example 0.3 gives 0.7, and 0.8 gives 0.5 because 0.2 is below the floor.
                val scaleFactor = max(MIN_SCALE, 1 - abs(position))
                view.run {
                    scaleX = scaleFactor
                    scaleY = scaleFactor
                    // Alpha maps the scale range 0.5 to 1 onto 0.1 to 1; for a scale of 0.7, (0.2
                    // / 0.5) * 0.9 + 0.1 = 0.46.
                    alpha = (MIN_ALPHA +
                        (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * (1 - MIN_ALPHA)))
                }

            }
            else -> {
                view.alpha = 0F
            }
        }
    }

    companion object {

        private const val MIN_SCALE = 0.5F
        private const val MIN_ALPHA = 0.1F
    }
}
