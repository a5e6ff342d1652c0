/*
 * Runs one step of the profiling flow: the user picks a level on a SeekBar, reads the level
 * descriptions in a RecyclerView, then moves on to the frequency step. Levels come from the
 * ProfilingViewModel held by the hosting ProfilingActivity. onViewCreated requests them, and the
 * observer that subscribeUi registers in onStart fills the adapter, caches the list, reloads the
 * thumb and reveals the hidden widgets. Each SeekBar move loads the matching level icon with Glide
 * into a round layered thumb. A network LiveData opens NoNetworkActivity on disconnection and
 * refetches the levels when the connection returns and the list is empty.
 */
package fr.elnobex.neoness.app.ui.profiling.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.button.MaterialButton
import com.google.firebase.analytics.FirebaseAnalytics

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.app.ui.connectionlost.NoNetworkActivity
import fr.elnobex.neoness.app.ui.profiling.ProfilingActivity
import fr.elnobex.neoness.app.ui.profiling.adapter.LevelAdapter
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.viewmodel.ProfilingViewModel
import fr.elnobex.neoness.data.model.ProfilingLevel
import fr.elnobex.neoness.data.network.common.NetworkCapabilityLiveData

import kotlin.math.max

class LevelFragment : Fragment(), LifecycleObserver {

  companion object {
    @JvmStatic
    fun newInstance(): LevelFragment = LevelFragment()
  }

  /**
   * Resolved on first access and cached after that, so that first access must happen while a
   * ProfilingActivity hosts the fragment; any other host throws IllegalStateException.
   */
  private val viewModel: ProfilingViewModel by lazy {
    (activity as? ProfilingActivity)?.profilingViewModel
        ?: throw IllegalStateException("Activity is not attached")
  }

  private val adapter = LevelAdapter()
  /**
   * Mirrors the last list emitted by viewModel.levels; the next button reads it to build the
   * analytics payload.
   */
  private var levelList = listOf<ProfilingLevel>()
  /**
   * Kept so that each onStart can detach the previous instance's observers before it creates a new
   * one.
   */
  private var networkLiveData: NetworkCapabilityLiveData? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    lifecycle.addObserver(this@LevelFragment)
  }

  override fun onResume() {
    super.onResume()

    NeonessApplication.analyticsFirebaseScreenTracking(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
      putString("categorie", "Profiling")
    })

    NeonessApplication.analyticsFirebaseScreenTracking("profiling_level")
  }

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {

    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_level, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    val bottomAppBar =
        view.findViewById<RecyclerView>(R.id.level_picker_description_recycler_view)

    // The list and the picker stay hidden until the first levels emission in subscribeUi makes
    // them visible.
    bottomAppBar.visibility = View.INVISIBLE
    view.findViewById<SeekBar>(R.id.level_picker)
        .visibility = View.INVISIBLE

    view.findViewById<RecyclerView>(R.id.level_picker_description_recycler_view)
        .adapter = adapter

    // Fires on every progress change, whether from the user or from code, so the thumb icon always
    // follows the current position.
    view.findViewById<SeekBar>(R.id.level_picker)
        .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
          override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            loadThumbImage(progress)
          }

          override fun onStartTrackingTouch(seekBar: SeekBar?) {
          }

          override fun onStopTrackingTouch(seekBar: SeekBar?) {
          }
        })
    // Setting progress here already triggers loadThumbImage, which does nothing while the adapter
    // list is empty. A stored level of 0 or less falls back to 1.
    view.findViewById<SeekBar>(R.id.level_picker)
        .progress = if (viewModel.selectedLevel > 0) viewModel.selectedLevel else 1

    view.findViewById<MaterialButton>(R.id.level_next_button)
        .setOnClickListener {
          // Stored before navigating, so the selection is already on the view model when the next
          // step opens.
          viewModel.selectedLevel = view.findViewById<SeekBar>(R.id.level_picker)
              .progress
          view.findNavController()
              .navigate(
                  R.id.action_level_fragment_to_frequency_fragment
              )
          // Event emission
          val listOfLevels = ArrayList<Map<String, String>>()
          // Keeps the levels whose id is one more than the selected progress, e.g. progress 2
          // matches id 3. return@forEach only skips the current element.
          levelList.forEach {
            if (it.id == viewModel.selectedLevel + 1)
              listOfLevels.add(mutableMapOf(FirebaseAnalytics.Param.LEVEL to it.name))
            else
              return@forEach
          }

          NeonessApplication.analyticsFirebaseEvent("profiling_level", listOfLevels)

          NeonessApplication.batchTagCollection("user_levels", listOfLevels)

          NeonessApplication.trackingBatchEvent("profiling_level")
        }

    // The result arrives through the levels observer that subscribeUi registers in onStart, not
    // through this call.
    viewModel.fetchLevels()
  }

  /**
   * Maps the SeekBar position to an adapter index counted from the end, size - position - 1: with
   * 5 levels, position 0 uses index 4 and position 4 uses index 0. Does nothing without a view or
   * with an empty list.
   */
  private fun loadThumbImage(position: Int) {
    view?.let { view ->
      // Load Thumb image
      if (adapter.currentList.size != 0) {
        Log.d(
            "Thumb icon",
            adapter.currentList[adapter.currentList.size - position - 1].icon
                .toString()
        )
        Glide.with(view.findViewById<SeekBar>(R.id.level_picker))
            .asBitmap()
            .load(adapter.currentList[adapter.currentList.size - position - 1].icon)
            .into(object : CustomTarget<Bitmap>() {
              // A non-null placeholder is shown on the same 48dp primary-colored circle used by
              // onResourceReady; a null one leaves the thumb unchanged.
              override fun onLoadCleared(placeholder: Drawable?) {
                placeholder?.let { drawable ->
                  view.findViewById<SeekBar>(R.id.level_picker)
                      .let { seekbar ->
                        seekbar.thumb = LayerDrawable(
                            arrayOf(
                                ShapeDrawable(OvalShape())
                                    .apply {
                                      setTint(view.getCompatColor(R.color.primaryColor))
                                      intrinsicHeight = view.dp(48)
                                      intrinsicWidth = view.dp(48)
                                    },
                                drawable
                            )
                        )
                      }
                }
              }

              override fun onResourceReady(
                  resource: Bitmap,
                  transition: Transition<in Bitmap>?
              ) {
                // Applied when the scaled bitmap is copied below, so the icon is drawn turned 90
                // degrees.
                val matrix = Matrix().apply {
                  postRotate(90f)
                }

                // The icon's longer side becomes 24dp, which leaves room inside the 48dp circle.
                val thumbIcon =
                    resource.scaleWithMax(view.dp(24))

                view.findViewById<SeekBar>(R.id.level_picker)
                    .let { seekbar ->
                      seekbar.thumb =
                          LayerDrawable(
                              arrayOf(
                                  ShapeDrawable(OvalShape())
                                      .apply {
                                        setTint(view.getCompatColor(R.color.primaryColor))
                                        intrinsicHeight = view.dp(48)
                                        intrinsicWidth = view.dp(48)
                                      },
                                  BitmapDrawable(
                                      resources,
                                      Bitmap.createBitmap(
                                          thumbIcon,
                                          0, 0,
                                          thumbIcon.width, thumbIcon.height, matrix, true
                                      )
                                  )
                                      .apply {
                                        // The icon is tinted white so it stands out on the
                                        // primary-colored circle beneath it.
                                        paint.isAntiAlias = true
                                        setTint(view.getCompatColor(android.R.color.white))
                                      }
                              )
                          )
                          .apply {
                            // Centers the icon layer: when its width is the larger side, the left
                            // and right insets are each half the width difference and the top and
                            // bottom get 12dp; otherwise the axes swap. For a 48dp layer and a
                            // 24dp-wide icon, the left and right insets are (48 - 24) / 2 = 12dp.
                            with(this.getDrawable(1)) {
                              if (
                                  max(
                                      this.intrinsicWidth,
                                      this.intrinsicHeight
                                  ) == this.intrinsicWidth
                              )
                                setLayerInset(
                                    1,
                                    ((
                                        this@apply.intrinsicWidth - intrinsicWidth) /
                                        2), view.dp(12), ((
                                        this@apply.intrinsicWidth - intrinsicWidth) /
                                        2
                                ), view.dp(12)
                                )
                              else
                                setLayerInset(
                                    1, view.dp(12),
                                    ((
                                        this@apply.intrinsicHeight - intrinsicHeight) /
                                        2
                                ),
                                    view.dp(12), ((
                                        this@apply.intrinsicHeight - intrinsicHeight) /
                                        2
                                )
                                )
                            }
                          }
                    }
              }
            })
      }
    }
  }

  /**
   * Runs on every start. Both subscribe methods first remove their earlier observers, so repeated
   * starts do not stack registrations.
   */
  override fun onStart() {
    super.onStart()

    subscribeUi()
    subscribeNetworkConnectivity()
  }

  fun subscribeUi() {
    // Observers are owned by the fragment, not by its view, so without this removal each onStart
    // would add another one.
    viewModel.levels.removeObservers(this)
    viewModel.levels.observe(
        this,
        Observer {
          // Each emission repopulates the description list and caches the same list for the next
          // button's analytics.
          adapter.submitList(it)

          levelList = it

          // Request layout with animation of recyclerview
          view?.let { _view ->

            val constraintLayout = _view as? ConstraintLayout
            // Only a ConstraintLayout root gets the thumb reload and the reveal; any other root
            // leaves the widgets invisible.
            constraintLayout?.let { _constraintLayout ->
              Log.d(
                  "Thumb",
                  _constraintLayout.findViewById<SeekBar>(R.id.level_picker)
                      .progress.toString()
              )
              // Reloads the thumb for the current position now that the list is filled, since the
              // progress set in onViewCreated ran while it was empty.
              loadThumbImage(_constraintLayout.findViewById<SeekBar>(R.id.level_picker).progress)

              // Animates the visibility changes made just after this call.
              TransitionManager.beginDelayedTransition(_constraintLayout as ViewGroup)

              _constraintLayout.findViewById<RecyclerView>(R.id.level_picker_description_recycler_view)
                  .visibility = View.VISIBLE

              _constraintLayout.findViewById<SeekBar>(R.id.level_picker)
                  .visibility = View.VISIBLE
            }
          }
        }
    )
  }

  fun subscribeNetworkConnectivity() {
    networkLiveData?.removeObservers(this)
    // Creates a fresh instance on each onStart. A null context makes the non-null
    // ConnectivityManager cast throw, so the fragment must be attached here.
    networkLiveData = NetworkCapabilityLiveData(
        this.context?.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as (ConnectivityManager), this.context
    )
    networkLiveData?.observe(this, Observer {
          when (it) {
            NetworkCapabilityLiveData.Event.NoConnection -> {
              // Opens NoNetworkActivity for a result under its request code; no other event type
              // is handled here except ConnectionActive.
              startActivityForResult(
                  Intent(
                      activity,
                      NoNetworkActivity::class.java
                  ),
                  NoNetworkActivity.REQUEST_CODE_NO_NETWORK
              )
            }
            // Refetches only when levels were loaded and came back empty; a null value, meaning
            // nothing loaded yet, triggers no fetch.
            NetworkCapabilityLiveData.Event.ConnectionActive -> {

              //Request connection error reset
              if (viewModel.levels.value?.isEmpty() == true)
                viewModel.fetchLevels()
            }
            else -> {
            }
          }
        })
  }

  /**
   * Scales so that the longer side equals max and the shorter side keeps the ratio with integer
   * division, e.g. 100x50 with max 72 gives 72x36. A square bitmap takes the first branch.
   */
  fun Bitmap.scaleWithMax(max: Int): Bitmap {
    val pair = when {
      max(width, height) == width ->
        Pair(max, (max * height) / width)
      max(width, height) == height ->
        Pair((max * width) / height, max)
      else -> throw RuntimeException("Mathematics Exception")
    }
    return Bitmap.createScaledBitmap(this, pair.first, pair.second, true)
  }
}
