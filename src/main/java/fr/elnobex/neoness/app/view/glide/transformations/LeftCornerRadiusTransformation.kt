/*
 * Draws the source bitmap through a shader onto a pooled ARGB canvas, rounding only the left
 * corners and insetting by an optional margin. Glide calls transform, and uses the disk-cache key,
 * equals and hashCode to tell instances apart in its caches, so all three depend on radius, margin
 * and the derived diameter.
 */
package fr.elnobex.neoness.app.view.glide.transformations

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/** Transform image with radius on left corner */
class LeftCornerRadiusTransformation(
    private val radius: Float,
    private val margin: Float = 0f
) : BitmapTransformation() {

    /**
     * Width of the rounded rectangle, so its right-hand curves can be covered by the plain
     * rectangle drawn after it.
     */
    private val diameter: Float = radius * 2f

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        val width = toTransform.width
        val height = toTransform.height

        // Output takes the source's size rather than outWidth and outHeight; ARGB_8888 with alpha
        // lets the cut corners stay transparent.
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        bitmap.setHasAlpha(true)

        val canvas = Canvas(bitmap)
        val paint = Paint().apply {
            isAntiAlias = true
            // CLAMP shader paints source pixels at their own coordinates, so each shape shows the
            // matching part of the image.
            shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }

        // With radius 10 and margin 0, the rounded rect spans x 0..20 and the plain rect x
        // 10..width, hiding the right-side curves so only the left corners stay round.
        canvas.drawRoundRect(RectF(2 * margin, margin, diameter + margin, height.toFloat() - margin), radius, radius, paint)
        canvas.drawRect(RectF(2 * margin + radius, margin, width.toFloat(), height.toFloat() - margin), paint)

        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Floats are appended as text: radius 8 and margin 0 give the ID followed by 8.016.00.0.
        var string = ID + radius + diameter + margin
        messageDigest.update(string.toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is LeftCornerRadiusTransformation) return false
        if (radius != other.radius) return false
        if (margin != other.margin) return false
        return diameter == other.diameter
    }

    override fun hashCode(): Int {
        var result = 1942850182 + radius.hashCode()
        result = 31 * result + margin.hashCode()
        result = 31 * result + diameter.hashCode()
        return result
    }

    companion object {
        private const val VERSION = 1
        private const val ID = "fr.elnobex.neoness.app.view.glide.transformations.LeftCornerRadiusTransformation_$VERSION"
    }
}
