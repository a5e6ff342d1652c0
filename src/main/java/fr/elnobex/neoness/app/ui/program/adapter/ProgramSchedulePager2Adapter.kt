/*
 * Creates one ProgramScheduleFragment page per week for a ViewPager2, totalWeeks pages in all, and
 * passes the program's settings to each page.
 */
package fr.elnobex.neoness.app.ui.program.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import fr.elnobex.neoness.app.ui.program.fragment.ProgramScheduleFragment

class ProgramSchedulePager2Adapter(
    fa: FragmentActivity,
    private val totalWeeks: Int,
    private val programId: Int?,
    private val isCurrent: Boolean,
    private val isFromDetail: Boolean,
    private val currentWeek: Int,
    private val isNetworkAvailable: Boolean
) : FragmentStateAdapter(fa) {

    override fun getItemCount(): Int {
        return totalWeeks
    }

    override fun createFragment(position: Int): Fragment {
        // Pages are 0-based while weeks start at 1, so page 0 loads week 1.
        return ProgramScheduleFragment.newInstance(
            programId,
            position + 1,
            isCurrent,
            isFromDetail,
            currentWeek,
            isNetworkAvailable
        )
    }
}
