/*
 * Lists an image source picker as one title row followed by gallery and camera rows, all taken
 * from the ImagePickerActionItem enum. Every row uses the same holder_image_picker layout. bindUi
 * sets the text for all rows, but only rows whose type is TYPE_IMAGE_PICKER_ITEM get the text
 * colour, the icon and the click handler. A tap passes the row's adapter position to block, so the
 * caller gets 1 for GALLERY and 2 for CAMERA while the enum order stays HEADER, GALLERY, CAMERA.
 */
package fr.elnobex.neoness.app.ui.main.profile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import fr.elnobex.neoness.R
import kotlinx.android.synthetic.main.holder_image_picker.view.*

class ImagePickerDialogAdapter(val block: (Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * getItemViewType isn't overridden and onCreateViewHolder ignores viewType, so these
         * values only steer bindUi.
         */
        private const val TYPE_IMAGE_PICKER_HEADER = 101
        private const val TYPE_IMAGE_PICKER_ITEM = 102
    }

    enum class ImagePickerActionItem {
        HEADER {
            @StringRes
            override val textResource: Int = R.string.bs_title_add_picture

            @DrawableRes
            override val icon: Int = 0
            override val type: Int = TYPE_IMAGE_PICKER_HEADER
        },
        GALLERY {
            @StringRes
            override val textResource: Int = R.string.bs_image_picker_gallery

            @DrawableRes
            override val icon: Int = R.drawable.ic_gallery
            override val type: Int = TYPE_IMAGE_PICKER_ITEM
        },
        CAMERA {
            @StringRes
            override val textResource: Int = R.string.bs_image_picker_camera

            @DrawableRes
            override val icon: Int = R.drawable.ic_camera
            override val type: Int = TYPE_IMAGE_PICKER_ITEM
        };

        @get:StringRes
        abstract val textResource: Int

        @get:DrawableRes
        abstract val icon: Int
        abstract val type: Int
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ImagePickerHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return ImagePickerActionItem.values().size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ImagePickerHolder).bindUi(ImagePickerActionItem.values()[position], block)
    }

    class ImagePickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(parent: ViewGroup) = ImagePickerHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_image_picker, parent, false))
        }

        fun bindUi(imagePickerActionItem: ImagePickerActionItem, block: (Int) -> Unit) {
            itemView.item_text_view.text = itemView.context.getString(imagePickerActionItem.textResource)
            // The header keeps the layout's default colour and gets no drawable and no click
            // listener, so tapping it calls nothing.
            if (imagePickerActionItem.type == TYPE_IMAGE_PICKER_ITEM) {
                //Set Item text color
                itemView.item_text_view.setTextColor(ContextCompat.getColor(itemView.context, R.color.primaryColor))

                //Set Item icon
                itemView.item_text_view.setCompoundDrawablesRelativeWithIntrinsicBounds(imagePickerActionItem.icon, 0, 0, 0)

                //Set Item click
                itemView.setOnClickListener {
                    block(adapterPosition)
                }
            }
        }
    }
}
