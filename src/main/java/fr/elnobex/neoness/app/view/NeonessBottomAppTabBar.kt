/*
 * Builds a bottom app bar whose content is a row of tab views, one for each TabEntity, with an
 * empty slot in the middle under the centred FAB cradle. Each tab shows an icon and a label. The
 * selected tab gets the selected tint and a visible label, and the previously selected one loses
 * both. Selection is kept in two places, the isCurrent flag on each tab view and the
 * currentTabsState map, and both the click handler and updateTab update them together. A click
 * navigates through the attached NavController, popping back to the entity's popUpTo destination,
 * and then notifies the attached click listener.
 */
package fr.elnobex.neoness.app.view

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Space
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.widget.ImageViewCompat
import androidx.navigation.NavController
import androidx.navigation.navOptions
import com.google.android.material.bottomappbar.BottomAppBar
import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat

@Suppress("MemberVisibilityCanBePrivate")
class NeonessBottomAppTabBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BottomAppBar(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "NeonessBottomAppTabBar"
        private const val SELECTED_TINT = android.R.color.black
        private const val UN_SELECTED_TINT = R.color.primaryColor
    }

    /**
     * Each entity maps a tab to its label, icon, navigation destination and the destination popped
     * inclusively before navigating; declaration order fixes the tab order in the bar.
     */
    enum class TabEntity {
        Home {
            override val labelRes = R.string.main_tab_welcome
            override val iconRes = R.drawable.ic_main_tab_home
            override val navigationRes = R.id.today_fragment
            override val popUpToRes = R.id.today_fragment
        },
        Lesson {
            override val labelRes = R.string.main_tab_lessons
            override val iconRes = R.drawable.ic_main_tab_planning
            override val navigationRes = R.id.main_group_courses_fragment
            override val popUpToRes = R.id.today_fragment
        },
        Training {
            override val labelRes = R.string.main_tab_training
            override val iconRes = R.drawable.ic_main_tab_training
            override val navigationRes = R.id.training_fragment
            override val popUpToRes = R.id.today_fragment
        },
        Profile {
            override val labelRes = R.string.main_tab_user_profile
            override val iconRes = R.drawable.ic_main_tab_profile
            override val navigationRes = R.id.my_profile_fragment
            override val popUpToRes = R.id.today_fragment
        };

        abstract val iconRes: Int
        abstract val labelRes: Int
        abstract val navigationRes: Int
        abstract val popUpToRes: Int

        companion object {
            /**
             * The tint calls in the bar use these constants, not the bar's own companion ones.
             */
            const val SELECTED_TINT = R.color.primaryColor
            const val UN_SELECTED_TINT = android.R.color.black
            /**
             * Read when each bar is constructed, to seed currentTabsState and mark the initially
             * selected tab; changing it later does not affect bars already built.
             */
            var DEFAULT = Home
        }
    }

    interface OnTabClickListener {
        fun onTabClick(tab: NeonessTabView)
    }

    /**
     * Inner so that the bar's init can create it; the icon and label getters rely on the child
     * order set up here, with the icon at index 0 and the label at index 1.
     */
    inner class NeonessTabView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : LinearLayoutCompat(context, attrs, defStyleAttr) {

        /**
         * Only a real change triggers updateLayout, which refreshes icon and label content but not
         * tint or label visibility; callers set those themselves.
         */
        internal var isCurrent: Boolean = false
            set(isCurrent) {
                if (field != isCurrent) {
                    field = isCurrent
                    updateLayout()
                }
            }

        internal var tabEntity: TabEntity? = null
            set(tabEntity) {
                field = tabEntity
                updateLayout()
            }

        val icon: AppCompatImageView
            get() = getChildAt(0) as AppCompatImageView

        val label: AppCompatTextView
            get() = getChildAt(1) as AppCompatTextView

        /**
         * The updateLayout call here does nothing because tabEntity is still null; content appears
         * once initWithTabEntity sets the entity.
         */
        init {
            initLayout()
            initIcon()
            initLabel()
            updateLayout()
        }

        private fun initLayout() {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            // Animates the label appearing and disappearing when the selection changes.
            layoutTransition = LayoutTransition()
            background = run {
                val tintList = ColorStateList.valueOf(getCompatColor(R.color.primaryColor))
                val shape = ShapeDrawable(
                    RoundRectShape(
                        FloatArray(8) { dpF(4) }, null, null
                    )
                )
                // With no content layer, the shape serves only as the mask, so the ripple is
                // clipped to 4dp rounded corners.
                RippleDrawable(tintList, null, shape)
            }
        }

        private fun initIcon() {
            val iconView = AppCompatImageView(context).apply {
                layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
            }
            addView(iconView)
        }

        private fun initLabel() {
            val labelView = AppCompatTextView(context).apply {
                layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.CENTER_HORIZONTAL
                setTextAppearanceCompat(R.style.Neoness_Main_BottomNavigation_Active)
                // Labels start gone; only the selected tab shows its label.
                isVisible = false
            }
            addView(labelView)
        }

        private fun updateLayout() {
            tabEntity?.let { tabEntity ->
                icon.setImageResource(tabEntity.iconRes)
                label.setText(tabEntity.labelRes)
            }
        }
    }

    /**
     * One flag per entity, true for the selected one; at the start only DEFAULT is true.
     */
    private val currentTabsState = TabEntity.values().associate {
        it to false
    }.toMutableMap().apply {
        put(TabEntity.DEFAULT, true)
    }

    private var navController: NavController? = null

    private var onTabClickListener: OnTabClickListener? = null

    init {
        initLayout()
        initContent()
    }

    /**
     * Takes the first entity flagged true and throws NoSuchElementException if none is flagged.
     */
    private fun getSelectedTabEntity() = run {
        currentTabsState.entries
            .filter { it.value }
            .associate {
                it.key to it.value
            }
            .keys
            .first()
    }

    /**
     * Assumes the row added in initContent is the bar's first child. Throws NoSuchElementException
     * if no tab view is current, so callers need one tab to be selected.
     */
    fun getSelectedTabView() = run {
        getChildAt(0)
            .let { it as LinearLayoutCompat }
            .children
            .first { it is NeonessTabView && it.isCurrent }
            .let { it as NeonessTabView }
    }

    fun attachOnTabClickListener(onTabClickListener: OnTabClickListener) {
        this.onTabClickListener = onTabClickListener
    }

    /**
     * Centres the FAB with an 8dp cradle gap, which lines up with the empty middle slot of the
     * row.
     */
    private fun initLayout() {
        fabAlignmentMode = FAB_ALIGNMENT_MODE_CENTER
        fabCradleMargin = dpF(8)
    }

    private fun initContent() {
        val contents = LinearLayoutCompat(context).apply {
            layoutParams = Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT
            )
            orientation = LinearLayoutCompat.HORIZONTAL
        }
        // Four entities give five slots: tabs at 0 and 1, the Space at 2 (4 / 2), and tabs at 3
        // and 4, mapped to entities 2 and 3 by index - 1.
        val contentsSize = TabEntity.values().size + 1
        repeat(contentsSize) {
            when {
                it < TabEntity.values().size / 2 ->
                    NeonessTabView(contents.context).initWithTabEntity(index = it)
                // middle slot stays empty
                it == TabEntity.values().size / 2 ->
                    Space(contents.context)
                it > TabEntity.values().size / 2 ->
                    NeonessTabView(contents.context).initWithTabEntity(index = it - 1)
                else ->
                    error("$it is not valid")
            }.let { tabView ->
                tabView.layoutParams = LinearLayoutCompat.LayoutParams(
                    LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                    LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                    1f
                )
                // Every slot, the Space included, gets weight 1, so each takes an equal share of
                // the row width.
                contents.addView(tabView)
            }
        }
        addView(contents)
    }

    /**
     * Binds the entity at this index of TabEntity.values(), marks the view current if that entity
     * is DEFAULT, and installs the click handler; returns the view so initContent can add it.
     */
    internal fun NeonessTabView.initWithTabEntity(index: Int): NeonessTabView {
        tabEntity = TabEntity.values()[index]
        isCurrent = tabEntity == TabEntity.DEFAULT
        if (isCurrent) {
            // Only the initial selection receives a tint here; other tabs keep the drawable's own
            // colors until they are deselected for the first time.
            ImageViewCompat.setImageTintList(icon, getCompatColorStateList(TabEntity.SELECTED_TINT))
            label.isVisible = true
        }
        setOnClickListener {
            // Clicking the tab whose destination is already shown skips selection and navigation
            // but still reaches the listener. Without a NavController the ids never match, so the
            // selection still changes and navigate is skipped.
            if (navController?.currentDestination?.id != tabEntity?.navigationRes) {
                // Must run before this view is marked current; otherwise the search could return
                // this view and leave the previous tab selected.
                getSelectedTabView().apply {
                    ImageViewCompat.setImageTintList(icon, getCompatColorStateList(TabEntity.UN_SELECTED_TINT))
                    label.isVisible = false
                    isCurrent = false
                }
                val currentTabEntity = tabEntity
                isCurrent = true
                currentTabEntity?.let { itTabEntity ->
                    currentTabsState.let {
                        it.setAllValue(false)
                        it[itTabEntity] = true
                    }
                    ImageViewCompat.setImageTintList(icon, getCompatColorStateList(TabEntity.SELECTED_TINT))
                    label.isVisible = true
                    // Pops back to popUpToRes, inclusive, before pushing navigationRes, so
                    // switching between tabs does not pile up back stack entries above it.
                    navController?.navigate(
                        itTabEntity.navigationRes,
                        null,
                        navOptions {
                            popUpTo(itTabEntity.popUpToRes) {
                                inclusive = true
                            }
                        }
                    )
                }
            }
            // Called on every click, including clicks that changed nothing.
            onTabClickListener?.onTabClick(this)
        }
        return this
    }

    /**
     * Applies the same selection change as a click, but without navigating or notifying the
     * listener; like the click path, it needs a current tab, or getSelectedTabView throws.
     */
    fun updateTab(tabView: NeonessTabView) {
        getSelectedTabView().apply {
            ImageViewCompat.setImageTintList(icon, getCompatColorStateList(TabEntity.UN_SELECTED_TINT))
            label.isVisible = false
            isCurrent = false
        }
        val currentTabEntity = tabView.tabEntity
        tabView.isCurrent = true
        currentTabEntity?.let { itTabEntity ->
            currentTabsState.let {
                it.setAllValue(false)
                it[itTabEntity] = true
            }
            ImageViewCompat.setImageTintList(tabView.icon, getCompatColorStateList(TabEntity.SELECTED_TINT))
            tabView.label.isVisible = true
        }
    }

    /**
     * Overwrites the value of each existing key; no key is added or removed, so writing while
     * iterating the key set leaves that set unchanged.
     */
    private fun <K, V> MutableMap<K, V>.setAllValue(value: V) =
        keys.forEach {
            put(it, value)
        }

    /**
     * Until this is called, tab clicks only change the selection.
     */
    fun attachNavController(navController: NavController) {
        this.navController = navController
    }
}
