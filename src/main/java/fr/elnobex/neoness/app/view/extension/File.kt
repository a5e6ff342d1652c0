package fr.elnobex.neoness.app.view.extension

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log
import androidx.core.graphics.BitmapCompat
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Compress file to JPEG
 */
fun File.compress(): File? {
    try {
        val rotate = getCameraPhotoOrientation()

        // Decode image size
        val options = BitmapFactory.Options()
        // Reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true

        var stream = FileInputStream(this)
        BitmapFactory.decodeStream(stream, null, options)
        stream.close()
        val width = options.outWidth
        val height = options.outHeight
        val REQUIRED_SIZE = 400
        var scale = 1
        // Doubles the sample size while both halved sides stay at least 400 px, e.g. 3000×2000
        // gives scale 4 (750×500).
        while (width / scale / 2 >= REQUIRED_SIZE && height / scale / 2 >= REQUIRED_SIZE)
            scale *= 2

        val o2 = BitmapFactory.Options()
        o2.inSampleSize = scale
        stream = FileInputStream(this)
        val bitmap = BitmapFactory.decodeStream(stream, null, o2)
        stream.close()

        if (bitmap == null) return null

        // force create file
        this.createNewFile()

        //write the compressed bitmap back to this file.
        val fOutputStream = FileOutputStream(this)
        // Decoding has succeeded at this point, so the file is only truncated when a bitmap
        // is written.
        if (bitmap != null) {
            val matrix = Matrix()
            matrix.postRotate(rotate.toFloat())
            // Keeps the whole image and applies the EXIF rotation in the same step.
            var scaledBitmap = Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )

            // if allocation size is bigger than MAX allowed then scale down bitmap
            while (BitmapCompat.getAllocationByteCount(scaledBitmap) > 2000000)
                // Each pass shrinks both sides to 80% until the allocation is at most 2,000,000
                // bytes.
                scaledBitmap = Bitmap.createScaledBitmap(
                    scaledBitmap,
                    (scaledBitmap.width * 0.8).toInt(),
                    (scaledBitmap.height * 0.8).toInt(),
                    true
                )

            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream)
        }
        fOutputStream.close()
        return this
    } catch (e: Exception) {
        // Any I/O or decode error returns null instead of throwing.
        return null
    }
}

fun File.getCameraPhotoOrientation(): Int {
    var rotate = 0
    // An unreadable EXIF block falls back to 0 degrees.
    try {
        val exif: ExifInterface
        exif = ExifInterface(absolutePath)
        //get the rotation angle of the photo
        val orientation = exif.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        // Only the three pure rotations are mapped; mirrored or transposed orientations leave
        // rotate at 0.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
            ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
            ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
        }
        Log.i("RotateImage", "Exif orientation: $orientation")
        Log.i("RotateImage", "Rotate value: $rotate")
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return rotate
}
