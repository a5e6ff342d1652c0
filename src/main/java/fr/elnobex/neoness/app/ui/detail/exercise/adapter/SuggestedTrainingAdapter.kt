/*
 * Shows a list of training cards in a RecyclerView, each with a favorite heart, a sport and
 * speciality header, a duration in minutes, up to two body-zone chips, a level indicator and up to
 * three pictures. Pictures come from a file in the app's Downloads folder when one exists,
 * otherwise from the picture string itself. The list in data is changed by submitList, appendList,
 * deleteTraining and onTrainingFavoriteUpdated, and each of them calls notifyDataSetChanged so the
 * cards are bound again from data. Taps on a card or a heart go to the two constructor callbacks
 * with the training and its bound position. Two item decorations set the spacing around the cards.
 */
package fr.elnobex.neoness.app.ui.detail.exercise.adapter

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipDrawable

import fr.elnobex.neoness.R
import fr.elnobex.neoness.app.view.drawable.ShapeWithStrokeDrawable
import fr.elnobex.neoness.app.view.extension.dp
import fr.elnobex.neoness.app.view.extension.dpF
import fr.elnobex.neoness.app.view.extension.getCompatColor
import fr.elnobex.neoness.app.view.extension.getCompatColorStateList
import fr.elnobex.neoness.app.view.extension.setTextAppearanceCompat
import fr.elnobex.neoness.app.view.glide.GlideApp
import fr.elnobex.neoness.data.model.MinimalTraining

import kotlinx.android.synthetic.main.holder_exercise_details_training.view.*

import java.io.File
import java.time.Duration

/**
 * listener gets taps on the whole card and favoriteListener gets taps on the heart; both receive
 * the training and the adapter position it was bound at.
 */
class SuggestedTrainingAdapter(
  val listener: (MinimalTraining, Int) -> Unit,
  val favoriteListener: (MinimalTraining, Int) -> Unit
) : RecyclerView.Adapter<SuggestedTrainingAdapter.SuggestedTrainingViewHolder>() {

  /**
   * The [MinimalTraining] to be displayed.
   */
  var data: MutableList<MinimalTraining> = mutableListOf()
    set(value) {
      field = value
      notifyDataSetChanged()
    }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestedTrainingViewHolder =
    SuggestedTrainingViewHolder.create(parent)

  override fun getItemCount(): Int = data.size

  fun submitList(list: List<MinimalTraining>?) {
    // A null list becomes an empty one, and the copy made by toMutableList lets appendList and
    // deleteTraining change data without touching the caller's list.
    data = list?.toMutableList() ?: mutableListOf()
    notifyDataSetChanged()
  }

  fun appendList(list: List<MinimalTraining>?) {
    // A null list adds nothing, and new items go after the ones already shown.
    data.addAll(list?.toMutableList() ?: mutableListOf())
    notifyDataSetChanged()
  }

  fun deleteTraining(minimalTraining: MinimalTraining) {
    // Items are matched with equals, only the first match is removed, and nothing happens when the
    // training isn't in the list.
    data.remove(minimalTraining)
    notifyDataSetChanged()
  }

  /**
   * position must be a valid index into data. With isFromDetail the stored flag copies
   * training.isFavorite; otherwise it becomes the opposite of the passed flag, so a training
   * passed with isFavorite true is stored as false. That inverted case matches the
   * favoriteListener callback, which passes the training as it was before the tap.
   */
  fun onTrainingFavoriteUpdated(training: MinimalTraining, position: Int, isFromDetail: Boolean = false) {
    data[position].isFavorite = when {
      isFromDetail -> training.isFavorite
      else -> !training.isFavorite
    }
    notifyDataSetChanged()
  }

  override fun onBindViewHolder(holder: SuggestedTrainingViewHolder, position: Int) {
    val training = data[position]
    holder.itemView.run {

      main_favorite_icon.setImageResource(
        when (training.isFavorite) {
          true -> R.drawable.ic_favorite_active
          else -> R.drawable.ic_favorite_inactive
        }
      )

      // The click only changes the icon to the opposite state; the stored isFavorite stays as it
      // was until onTrainingFavoriteUpdated runs, and any rebind before that shows the old icon
      // again.
      main_favorite_icon.setOnClickListener {
        main_favorite_icon.setImageResource(
          when (!training.isFavorite) {
            true -> R.drawable.ic_favorite_active
            else -> R.drawable.ic_favorite_inactive
          }
        )
        favoriteListener.invoke(training, position)
      }

      val headerCategoryText = StringBuilder()

      with(holder.itemView.holder_exercise_details_training_category) {
        // For a sport named Yoga with speciality Flow the header reads "Yoga - Flow"; a null or
        // empty speciality leaves just "Yoga".
        headerCategoryText.append(training.sport.name)

        if (training.speciality?.isNotEmpty() == true) {
          headerCategoryText.append(" - " + training.speciality)
        }

        text = headerCategoryText

        // With no category the color is 0, which is fully transparent.
        setTextColor(training.sport.category?.colorInt ?: 0)
      }


      // duration is taken as seconds and shown in whole minutes. Both branches drop the remainder,
      // so 150 seconds shows as 2; the Duration branch runs only from API 26, where java.time
      // exists.
      holder_exercise_details_training_duration.text =
        context?.getString(
          R.string.details_training_duration,
          when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
              Duration.ofSeconds(training.duration.toLong()).toMinutes().toInt()
            }
            else -> training.duration / 60
          }
        )
      holder_exercise_details_training_name.text = training.name

      // Recycled rows still hold the chips of their last training, so they are cleared before new
      // ones are added.
      holder_exercise_details_training_body_zone.removeAllViews()
      // At most two chips are shown: with five zones the first chip shows the first zone's name
      // and the second shows label_more filled with 4; with no zones no chip is added.
      val limit =
        if (training.bodyZones.size >= 2) 2 else training.bodyZones.size
      for (i in 0 until limit) {
        val bodyZone = training.bodyZones[i]
        if (i == 0) {
          holder_exercise_details_training_body_zone.addView(
            Chip(holder_exercise_details_training_body_zone.context).apply {
              layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40))
              setChipDrawable(ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
              setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
              text = bodyZone.name
            }
          )
        } else {
          holder_exercise_details_training_body_zone.addView(
            Chip(holder_exercise_details_training_body_zone.context).apply {
              layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(40))
              setChipDrawable(ChipDrawable.createFromResource(context, R.xml.chip_main_exercise_body_zone))
              setTextAppearanceCompat(R.style.Neoness_Main_TextAppearance_Chip)
              // This chip shows how many zones follow the first one instead of a zone name.
              text = String.format(resources.getString(R.string.label_more), training.bodyZones.size - 1)
            }
          )
        }
      }

      // Level
      holder_exercise_details_training_level_indicator.level = training.level
      holder_exercise_details_training_level_indicator.strokeColor =
        training.sport.category?.colorInt ?: 0

      // Images
      val imageLayout = holder_exercise_details_training_image_container
      // When pictures is null, the image views are not touched in this bind.
      training.pictures?.let { pictures ->
        imageLayout.visibility = if (pictures.isEmpty()) View.GONE else View.VISIBLE
        when (pictures.size) {
          0 -> imageLayout.visibility = View.GONE
          // Unused slots are set INVISIBLE instead of GONE, so they keep their space. With more
          // than three pictures only the first three are shown.
          1 -> {
            imageLayout.holder_exercise_details_training_image_1.loadImage(pictures[0])
            imageLayout.holder_exercise_details_training_image_2.visibility = View.INVISIBLE
            imageLayout.holder_exercise_details_training_image_3.visibility = View.INVISIBLE
          }
          2 -> {
            imageLayout.holder_exercise_details_training_image_1.loadImage(pictures[0])
            imageLayout.holder_exercise_details_training_image_2.loadImage(pictures[1])
            imageLayout.holder_exercise_details_training_image_3.visibility = View.INVISIBLE
          }
          else -> {
            imageLayout.holder_exercise_details_training_image_1.loadImage(pictures[0])
            imageLayout.holder_exercise_details_training_image_2.loadImage(pictures[1])
            imageLayout.holder_exercise_details_training_image_3.loadImage(pictures[2])
          }
        }
      }

      // The ripple uses a white rounded card with a 1dp pink border as its content and a shape
      // with the same radius as its mask, so the ripple stays inside the corners. The eight radii
      // are an x and y value for each of the four corners.
      with(cl_suggested_training) {
        background = RippleDrawable(
          getCompatColorStateList(R.color.light_periwinkle_two),
          ShapeWithStrokeDrawable(
            RoundRectShape(
              FloatArray(8) { dpF(20) },
              null,
              null
            ),
            getCompatColor(android.R.color.white),
            getCompatColor(R.color.powder_pink),
            dpF(1)
          ),
          ShapeDrawable(
            RoundRectShape(
              FloatArray(8) { dpF(20) },
              null,
              null
            )
          )
        )

        setOnClickListener {
          listener.invoke(training, position)
        }
      }

    }
  }

  /**
   * An empty string hides the view. Otherwise the part after the last "/" names a file under
   * Exercises/Photo in the app's external Downloads folder, so "a/b/pic.jpg" looks for pic.jpg; a
   * string with no "/" is used whole. The local file is loaded if it exists, otherwise the
   * original string, with 2dp rounded corners.
   */
  private fun AppCompatImageView.loadImage(photo: String) {
    when (photo.isEmpty()) {
      true -> {
        visibility = View.INVISIBLE
      }
      else -> {
        visibility = View.VISIBLE

        val splitPhotoUrl = photo.substring(photo.lastIndexOf("/") + 1)
        val imageFile = File(
          context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
          "/Exercises/Photo/$splitPhotoUrl"
        )

        GlideApp.with(this)
          .load(
            when (imageFile.exists()) {
              true -> imageFile.path
              else -> photo
            }
          )
          .apply(RequestOptions.bitmapTransform(
            RoundedCorners(dp(2))
          ))
          .apply {
            // The same flat color fills the view while loading and after a failed load.
            val backgroundColor = ColorDrawable(getCompatColor(R.color.very_light_pink))
            error(backgroundColor)
            placeholder(backgroundColor)
          }.into(this)
      }
    }
  }

  /**
   * With allSpacing every side gets 16dp. Otherwise only left and right get horizontalSpacing dp,
   * so with the default 8 two neighbouring items end up 16dp apart.
   */
  class Decoration(
    private val allSpacing: Boolean = false,
    private val horizontalSpacing: Int = 8,
  ) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      super.getItemOffsets(outRect, view, parent, state)


      when {
        allSpacing -> outRect.set(view.dp(16), view.dp(16), view.dp(16), view.dp(16))
        else -> {
          outRect.set(
            view.dp(horizontalSpacing),
            0,
            view.dp(horizontalSpacing),
            0
          )
        }
      }
    }
  }

  /**
   * Every item gets 16dp on the sides and 8dp above and below, which makes 16dp between
   * neighbours. The first item gets 16dp on top and the last gets 16dp at the bottom. With no
   * adapter the last-item check is false, so the bottom stays 8dp.
   */
  class FavoriteDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
      super.getItemOffsets(outRect, view, parent, state)

      outRect.set(
        view.dp(16),
        when (parent.getChildAdapterPosition(view) == 0) {
          true -> view.dp(16)
          else -> view.dp(8)
        },
        view.dp(16),
        when (parent.getChildAdapterPosition(view) == parent.adapter?.itemCount?.minus(1)) {
          true -> view.dp(16)
          else -> view.dp(8)
        },
      )
    }
  }

  class SuggestedTrainingViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    companion object {
      /**
       * attachToRoot is false because the RecyclerView adds the view itself; the holder keeps only
       * the view, and the bind step finds children through it.
       */
      fun create(parent: ViewGroup): SuggestedTrainingViewHolder {
        val view = LayoutInflater.from(parent.context)
          .inflate(R.layout.holder_exercise_details_training, parent, false)
        return SuggestedTrainingViewHolder(view)
      }
    }
  }
}
