/*
 * Pages through a fixed number of weekly schedule fragments, one per week, all built from the same
 * program settings.
 */
package fr.elnobex.neoness.app.ui.program.adapter

import androidx.collection.LongSparseArray
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import fr.elnobex.neoness.app.ui.program.fragment.ProgramScheduleFragment
import kotlin.reflect.full.superclasses

/**
 * Adapter légèrement modifié de @FragmentStateAdapter pour pouvoir récupérer une instance de
 * @ProgramScheduleFragment créée (uniquement accessible via la variable @mFragments interne).
 */
class SchedulePagerAdapter
(
    fa: FragmentActivity,
    private val totalWeeks: Int,
    private val programId: Int?,
    private val isCurrent: Boolean,
    private val isFromDetail: Boolean,
    private val currentWeek: Int,
    private val isNetworkAvailable: Boolean
) : FragmentStateAdapter(fa)
{
    override fun getItemCount(): Int = totalWeeks

    // Pages are zero-based while weeks start at 1, so page 0 shows week 1.
    override fun createFragment(position: Int): ProgramScheduleFragment =
        ProgramScheduleFragment.newInstance(programId, position + 1, isCurrent, isFromDetail, currentWeek, isNetworkAvailable)

    fun getItem(position: Int): ProgramScheduleFragment? {
        // superclasses lists only direct supertypes, so this yields null unless the class extends
        // FragmentStateAdapter directly.
        val superClass =
            this::class.superclasses.find { it == FragmentStateAdapter::class } ?: return null

        val field = superClass.java.getDeclaredField("mFragments")
        field.isAccessible = true
        val fragments: LongSparseArray<ProgramScheduleFragment> =
            field.get(this) as LongSparseArray<ProgramScheduleFragment>

        // Fragments are stored by item id, so the result is null for a page whose fragment has not
        // been created or has been removed.
        return fragments[getItemId(position)]
    }
}
