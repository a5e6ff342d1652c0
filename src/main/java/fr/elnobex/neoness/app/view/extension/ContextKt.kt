/*
 * Context extension helpers turn dp and sp values into pixels, fetch drawables, colors and fonts
 * with compat fallbacks, build typeface spans, show a rounded one-button dialog and create
 * temporary image files. Most of the code enqueues DownloadManager requests that fetch remote
 * images and videos into fixed subfolders of the app's external Downloads directory, naming each
 * file after the last path segment of its URL. Each download is skipped when its file already
 * exists and, for most kinds, when its media id is already a key in one of the file-level maps,
 * which store the returned download id. Those maps live for the whole process, so clearDownloadMap
 * must run before recorded ids can be enqueued again. makeMachinesDownload, makeExercisesDownload
 * and makeTrainingsDownload gather nested goals, body zones, levels, sports, coaches, machines and
 * exercises and pass them to the per-kind functions.
 */
package fr.elnobex.neoness.app.view.extension

import android.app.DownloadManager
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.net.Uri
import android.os.Environment
import android.text.TextPaint
import android.text.style.TypefaceSpan
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.core.net.toUri
import androidx.core.widget.NestedScrollView
import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.model.BodyZone
import fr.elnobex.neoness.data.model.Coach
import fr.elnobex.neoness.data.model.DurationRemote
import fr.elnobex.neoness.data.model.Exercise
import fr.elnobex.neoness.data.model.Machine
import fr.elnobex.neoness.data.model.Machines
import fr.elnobex.neoness.data.model.ProfilingItem
import fr.elnobex.neoness.data.model.ProfilingLevel
import fr.elnobex.neoness.data.model.Training
import fr.elnobex.neoness.data.model.TrainingExercise
import fr.elnobex.neoness.data.model.TrainingSport
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.roundToInt

/**
 * Each map links a media id to the id DownloadManager returned when that media was enqueued. Only
 * containsKey is ever read, so the stored value just marks the id as requested. A null id is a
 * valid key, so after one null-id item is enqueued, every later null-id item checked against the
 * same map is skipped until clearDownloadMap runs.
 */
private val mapBodyZone: HashMap<Int?, Long> = HashMap()
private val mapDuration: HashMap<Int?, Long> = HashMap()
private val mapGoal: HashMap<Int?, Long> = HashMap()
private val mapSport: HashMap<Int?, Long> = HashMap()
private val mapLevel: HashMap<Int?, Long> = HashMap()
private val mapTrainingPlace: HashMap<Int?, Long> = HashMap()
private val mapCoach: HashMap<Int?, Long> = HashMap()
/**
 * mapExercisePicture and mapExerciseVideo are consulted only by makeTrainingExercisesDownload;
 * makeExercisesDownload never reads or fills them.
 */
private val mapExercisePicture: HashMap<Int?, Long> = HashMap()
private val mapExerciseVideo: HashMap<Int?, Long> = HashMap()
/**
 * mapMachine is filled by two functions: makeMachinesDownload keys it by photoId and
 * makeMachineDownload keys it by pictureId, and both save into DIRECTORY_MACHINES_PHOTO.
 */
private val mapMachine: HashMap<Int?, Long> = HashMap()

/**
 * Each path is appended to the app's external Downloads directory. java.io.File(parent, child)
 * still resolves a child with a leading slash under the parent. The trailing slash lets the file
 * name be appended directly. Active and InActive pairs keep the two image variants of one item in
 * separate folders.
 */
const val DIRECTORY_BODY_AREAS_ACTIVE = "/BodyAreas/Active/"
const val DIRECTORY_BODY_AREAS_IN_ACTIVE = "/BodyAreas/InActive/"
const val DIRECTORY_DURATION_ACTIVE = "/Duration/Active/"
const val DIRECTORY_DURATION_IN_ACTIVE = "/Duration/InActive/"
const val DIRECTORY_GOALS_ACTIVE = "/Goals/Active/"
const val DIRECTORY_GOALS_IN_ACTIVE = "/Goals/InActive/"
const val DIRECTORY_SPORTS_ACTIVE = "/Sports/Active/"
const val DIRECTORY_SPORTS_IN_ACTIVE = "/Sports/InActive/"
/**
 * Levels have one folder because a level carries a single icon rather than an active and inactive
 * pair.
 */
const val DIRECTORY_LEVELS = "/Levels/"
const val DIRECTORY_TRAINING_PLACES_ACTIVE = "/TrainingPlaces/Active/"
const val DIRECTORY_TRAINING_PLACES_IN_ACTIVE = "/TrainingPlaces/InActive/"
const val DIRECTORY_COACH_PHOTO = "/Coach/"
const val DIRECTORY_EXERCISES_PHOTO = "/Exercises/Photo/"
const val DIRECTORY_EXERCISES_VIDEO = "/Exercises/Video/"
const val DIRECTORY_MACHINES_PHOTO = "/Machines/Photo/"
const val DIRECTORY_MACHINES_VIDEO = "/Machines/Video/"
const val DIRECTORY_TRAINING_PHOTO = "/Training/Photo/"

/**
 * Converts density-independent pixels to whole pixels using the display density. For example, 24
 * at density 2.75 gives 66, and 10 at density 1.75 gives 17.5, which roundToInt turns into 18.
 */
fun Context.dp(value: Number): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        value.toFloat(),
        resources.displayMetrics
    ).roundToInt()
}

/**
 * Same conversion as dp, but the result is not rounded, for values such as corner radii that
 * accept fractions; 20 at density 1.5 gives 30.0.
 */
fun Context.dpF(value: Number): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        value.toFloat(),
        resources.displayMetrics
    )
}

/**
 * Uses the scaled density, which includes the user's font-size setting, so text-related sizes
 * follow accessibility scaling. At density 2.0 and font scale 1.0, 22 gives 44.
 */
fun Context.sp(value: Number): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP,
        value.toFloat(),
        resources.displayMetrics
    ).roundToInt()
}

/**
 * JvmOverloads gives Java callers a one-argument overload. With a null theme, the drawable is
 * loaded without a theme to resolve its attributes against.
 */
@JvmOverloads
fun Context.getCompatDrawable(@DrawableRes res: Int, style: Resources.Theme? = null): Drawable? {
    return ResourcesCompat.getDrawable(resources, res, style)
}

/**
 * Returns a packed ARGB color value, not the resource id that was passed in.
 */
fun Context.getCompatColor(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

/**
 * Wraps the single resolved color, so the list reports the same color for every view state.
 */
fun Context.getCompatColorStateList(@ColorRes colorRes: Int): ColorStateList {
    return ColorStateList.valueOf(getCompatColor(colorRes))
}

/**
 * ResourcesCompat.getFont can return null; the system default typeface is used in that case, so
 * callers always receive a non-null Typeface.
 */
fun Context.getCompatFont(@FontRes fontRes: Int): Typeface {
    return ResourcesCompat.getFont(this, fontRes) ?: Typeface.DEFAULT
}

/**
 * Returns a span that draws and measures text with a font resource instead of a family name. The
 * empty family string given to the parent is not applied, because both paint hooks are overridden.
 */
fun Context.getCompatTypefaceSpan(@FontRes fontRes: Int) =
    object : TypefaceSpan("") {
        // Loaded once when the span is created, so every draw and measure pass reuses the same
        // Typeface.
        private val customTypeface = getCompatFont(fontRes)
        // Called for each drawn run covered by the span; the custom face is applied to the paint
        // used for drawing.
        override fun updateDrawState(ds: TextPaint) {
            applyCustomTypeFace(ds, customTypeface)
        }

        // Measuring must use the same typeface as drawing; otherwise widths computed during layout
        // would not match the glyphs that are rendered.
        override fun updateMeasureState(paint: TextPaint) {
            applyCustomTypeFace(paint, customTypeface)
        }

        // Reads the style of the paint's current typeface before replacing it, and turns on fake
        // bold when that style has the BOLD bit, so bold from an earlier style carries onto the
        // custom face. Example: a paint with style BOLD_ITALIC (3) gives 3 and 1 = 1, which is not
        // zero, so fake bold is set.
        fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            // With no typeface on the paint, the fallback is 0 combined with another value, which
            // is always 0, so neither flag below is changed.
            val oldStyle = paint.typeface?.style ?: (0 and tf.style.inv())
            if (oldStyle and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }
            if (oldStyle and Typeface.NORMAL != 0) {
                paint.textSkewX = -0.25F
            }
            // Assigned last so the checks above still read the previous typeface's style.
            paint.typeface = tf
        }
    }

/**
 * Builds and immediately shows a dialog holding a title, a scrollable message and one end-aligned
 * text button, all inside a ConstraintLayout built in code. Nothing is returned, so callers react
 * only through the two callbacks, and either callback may be null.
 */
fun Context.createDialog(
    @StringRes titleRes: Int,
    @StringRes messageRes: Int,
    @StringRes buttonTextRes: Int,
    @ColorRes textColor: Int,
    onButtonClick: ((View) -> Unit)?,
    onCancel: (() -> Unit)?
) {
    // Set once the dialog exists; dismisses it before the button or cancel callbacks run.
    var beforeButtonClick: (() -> Unit)? = null
    val builder = AlertDialog.Builder(this, R.style.Neoness_Dialog)
    // Named layerDrawable but holds the root ConstraintLayout. Each child gets a generated id
    // because ConstraintSet.clone requires every child to have an id, and connect addresses views
    // by id.
    val layerDrawable = ConstraintLayout(this).apply {
        id = View.generateViewId()
        with(context) {
            // RoundRectShape takes an x and a y radius for each of the four corners, hence eight
            // values. A 20 dp radius at density 3.0 is 60 px on every corner. The null inset and
            // inner radii give a fully filled shape.
            val radius = dpF(20)
            background = ShapeDrawable(
                RoundRectShape(floatArrayOf(radius, radius,
                    radius, radius,
                    radius, radius,
                    radius, radius), null, null)
            ).apply {
                // The paint color fills the rounded shape, giving a white card behind the dialog
                // content.
                paint.color = getCompatColor(android.R.color.white)
            }
        }
        // Children are added in a fixed order that the ConstraintSet below depends on: index 0 is
        // this title, 1 is the message scroll view and 2 is the button. Reordering these addView
        // calls would attach the constraints to the wrong views.
        this.addView(AppCompatTextView(context).apply {
            this.id = View.generateViewId()
            this.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = dp(24)
                marginEnd = dp(24)
            }

            setText(titleRes)
            typeface = getCompatFont(R.font.gilroy_medium)
            // setTextSize with a float uses sp, so this 24 follows the user's font scale.
            textSize = 24F
            setTextColor(getCompatColor(textColor))
        })
        // The message sits inside a NestedScrollView so it can scroll when taller than the space
        // it is given; overscroll effects are turned off.
        this.addView(NestedScrollView(context).apply {
            this.id = View.generateViewId()
            this.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = dp(24)
                marginEnd = dp(24)
            }
            overScrollMode = View.OVER_SCROLL_NEVER
            this.addView(AppCompatTextView(this.context).apply {
                this.id = View.generateViewId()
                setText(messageRes)
                typeface = getCompatFont(R.font.gilroy_regular)
                textSize = 16f
                // setLineHeight takes pixels, so the sp value is converted first; at density 2.0
                // and font scale 1.0 this is 44 px.
                setLineHeight(sp(22))
                setTextColor(getCompatColor(R.color.brownish_grey))
            })
        })
        // The transparent background leaves only the text, drawn in the same textColor as the
        // title.
        this.addView(AppCompatButton(this.context).apply {
            this.id = View.generateViewId()
            setText(buttonTextRes)
            setTextColor(getCompatColor(textColor))
            typeface = getCompatFont(R.font.gilroy_semi_bold)
            textSize = 16f
            setBackgroundColor(getCompatColor(android.R.color.transparent))
            // Dismisses the dialog first, then passes the clicked button view to the caller's
            // handler. The dismiss lambda is assigned right after create(), before the dialog is
            // shown, so it is set by the time the button can be tapped.
            setOnClickListener {
                beforeButtonClick?.invoke()
                onButtonClick?.invoke(it)
            }
        })
    }.apply constraintLayout@{
        // Constraints are applied only after all three children exist, since clone copies the
        // layout's current children. The constraintLayout label lets this block refer to the
        // layout rather than to the ConstraintSet.
        ConstraintSet().apply {
            clone(this@constraintLayout)
            // Vertical order: title 27 dp below the card top, message 10 dp below the title,
            // button 10 dp below the message. The button is also held 10 dp from the card's bottom
            // and end edges.
            connect(getChildAt(0).id, ConstraintSet.TOP, id, ConstraintSet.TOP, dp(27))
            connect(
                getChildAt(1).id,
                ConstraintSet.TOP,
                getChildAt(0).id,
                ConstraintSet.BOTTOM,
                dp(10)
            )
            connect(
                getChildAt(2).id,
                ConstraintSet.TOP,
                getChildAt(1).id,
                ConstraintSet.BOTTOM,
                dp(10)
            )
            connect(getChildAt(2).id, ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM, dp(10))
            connect(getChildAt(2).id, ConstraintSet.END, id, ConstraintSet.END, dp(10))
            // applyTo writes the constraints back onto the children's layout params; without it,
            // the connections above would have no effect.
            applyTo(this@constraintLayout)
        }
    }
    // setCancelable(true) lets the back press and an outside touch cancel the dialog. The cancel
    // listener then runs the dismiss lambda, followed by onCancel.
    val dialog = builder
        .setView(layerDrawable)
        .setCancelable(true)
        .setOnCancelListener {
            beforeButtonClick?.invoke()
            onCancel?.invoke()
        }
        .create()
    // Assigned after create() because the lambda needs the dialog instance. The click and cancel
    // listeners read this variable when they run, not when they were registered.
    beforeButtonClick = { dialog.dismiss() }
    // Sets the window to 280 dp wide once it is shown, with its height following the content; at
    // density 2.0 that is 560 px.
    dialog.setOnShowListener {
        dialog.window?.run {
            setLayout(context.dp(280), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }
    // requestWindowFeature must come before show, because window features cannot be requested
    // after content is added. Dropping the title leaves only the custom layout.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.show()
}

/**
 * Behaves like getCompatTypefaceSpan, except the parent receives a null family and the skew amount
 * is a named property. The cast selects the String constructor, because a bare null would match
 * more than one TypefaceSpan constructor.
 */
fun Context.getTypefaceSpan(@FontRes res: Int) =
    object : TypefaceSpan(null as String?) {
        private val customTypeface = getCompatFont(res)
        override fun updateDrawState(ds: TextPaint) {
            applyCustomTypeFace(ds, customTypeface)
        }

        override fun updateMeasureState(paint: TextPaint) {
            applyCustomTypeFace(paint, customTypeface)
        }

        fun applyCustomTypeFace(paint: Paint, typeface: Typeface) {
            val oldStyle = paint.typeface?.style ?: (0 and typeface.style.inv())
            if (oldStyle and Typeface.BOLD != 0) {
                paint.isFakeBoldText = true
            }
            if (oldStyle and Typeface.NORMAL != 0) {
                paint.textSkewX = HORIZONTAL_TEXT_SKEW
            }
            paint.typeface = typeface
        }

        // Initialized during construction together with customTypeface, so it is set before any
        // draw or measure call can read it.
        private val HORIZONTAL_TEXT_SKEW = -0.25F
    }

/**
 * Copies the content at url into a new .jpg in the cache directory and returns the result of
 * compress() on that copy. A null url skips all work and returns null. Any exception along the way
 * is logged, and null is returned as well.
 */
fun Context.getCompressedFile(url: String?): File? {
    var file: File? = null
    if (url != null) {
        try {
            // The string is parsed into a Uri and opened through the content resolver, so the same
            // path serves content and file URIs.
            val image = contentResolver.openInputStream(url.toUri())
            // The whole stream is read to its end. Its contents are written to the temp file as
            // they stand.
            val inputData: ByteArray? = image?.use { it.readBytes() }
            // File.createTempFile inserts random characters between the prefix and the suffix, so
            // two calls within the same millisecond still get distinct names.
            val fileName = "user_${System.currentTimeMillis()}"
            val tempFile = File.createTempFile(fileName, ".jpg", cacheDir)
            FileOutputStream(tempFile).use {
                it.write(inputData)
            }
            file = tempFile.compress()
        } catch (exception: Exception) {
            Log.e("getCompressedFile", "executeOnBackground: ", exception)
        }
    }
    // Null here means either the url was null or a step above threw.
    return file
}

/**
 * Creates an empty .jpg in internal files storage and returns a content URI for it through
 * FileProvider, so that access can be granted to other apps. Only an IOException from creating the
 * file leads to a null return; exceptions of other types from getUriForFile are not caught here.
 */
fun Context.createTempFile(): Uri? {
    var photoURI: Uri

    try {
        val fileName = "user_${System.currentTimeMillis()}"
        val fileToUpdate = File.createTempFile(
            fileName,
            ".jpg",
            filesDir
        )
        // The authority must match a FileProvider declared in the manifest under the package name
        // followed by .provider, with a path that covers filesDir.
        photoURI = FileProvider.getUriForFile(
            this,
            "${this.packageName}.provider",
            fileToUpdate
        )
    } catch (e: IOException) {
        Log.e("createTempFile", "createTempFile: ", e)
        return null
    }
    return photoURI
}

/**
 * Empties every download-tracking map, so ids recorded earlier no longer block new requests. Files
 * already on disk are still skipped by the exists checks. The Context receiver itself is not used.
 */
fun Context.clearDownloadMap() {
    mapBodyZone.clear()
    mapDuration.clear()
    mapGoal.clear()
    mapSport.clear()
    mapLevel.clear()
    mapTrainingPlace.clear()
    mapCoach.clear()
    mapExercisePicture.clear()
    mapExerciseVideo.clear()
    mapMachine.clear()
}

/**
 * For each body zone, requests the active image and then the inactive one. An image is enqueued
 * only when its URL is non-empty, its id is not yet in mapBodyZone and its destination file does
 * not exist. Both variants share mapBodyZone, so an id already recorded for either variant blocks
 * the other.
 */
fun Context.makeBodyAreasDownload(bodyZones: List<BodyZone>) {
    for (bodyZone in bodyZones) {
        if (bodyZone.imageActive.isNullOrEmpty().not()) {
            val urlImageActive = bodyZone.imageActive
            // Uses the text after the last slash as the file name: a/b/knee.png gives knee.png. A
            // URL with no slash gives lastIndexOf -1, so substring(0) keeps the whole string.
            val imageName =
                urlImageActive!!.substring(urlImageActive.lastIndexOf("/") + 1)
            // This is the same path that setDestinationInExternalFilesDir writes to below, so the
            // exists check finds files saved by earlier runs.
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_BODY_AREAS_ACTIVE$imageName")
            // The map check catches downloads queued earlier in this process whose file may not
            // exist yet. The file check catches downloads finished in earlier runs.
            if (mapBodyZone.containsKey(bodyZone.imageActiveMediaId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlImageActive.toUri()
                    // The notification shows the zone name while the download runs. Metered and
                    // roaming networks are both allowed, so the request does not wait for an
                    // unmetered connection.
                    val request = DownloadManager.Request(imageUri)
                        .setTitle(bodyZone.name)
                        .setDescription(getString(R.string.label_downloading))
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        .setDestinationInExternalFilesDir(
                            this,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_BODY_AREAS_ACTIVE$imageName"
                        )
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true)
                    // enqueue returns an id at once while the transfer runs in the system download
                    // service; nothing here waits for the download or checks its result.
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    // Recording the id marks this image as requested for the rest of the process,
                    // or until clearDownloadMap runs.
                    mapBodyZone[bodyZone.imageActiveMediaId] = downloadId
                }

            }
        }
        if (bodyZone.imageInactive.isNullOrEmpty().not()) {
            val urlImageInActive = bodyZone.imageInactive
            val imageName =
                urlImageInActive!!.substring(urlImageInActive.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_BODY_AREAS_IN_ACTIVE$imageName")
            // The inactive variant is keyed by imageInactiveId, while the active branch uses
            // imageActiveMediaId.
            if (mapBodyZone.containsKey(bodyZone.imageInactiveId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlImageInActive.toUri()
                    val request = DownloadManager.Request(imageUri)
                        .setTitle(bodyZone.name)
                        .setDescription(getString(R.string.label_downloading))
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        .setDestinationInExternalFilesDir(
                            this,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_BODY_AREAS_IN_ACTIVE$imageName"
                        )
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true)
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapBodyZone[bodyZone.imageInactiveId] = downloadId
                }
            }
        }
    }
}

/**
 * Same flow as makeBodyAreasDownload, using mapDuration and the Duration folders. The request is
 * configured inside apply, where this is the Request, so this@makeDurationDownload is needed to
 * pass the Context.
 */
fun Context.makeDurationDownload(durations: List<DurationRemote>) {
    for (duration in durations) {
        if (duration.imageActive.isNullOrEmpty().not()) {
            val urlImageActive = duration.imageActive
            val imageName =
                urlImageActive!!.substring(urlImageActive.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_DURATION_ACTIVE$imageName")
            if (mapDuration.containsKey(duration.imageActiveMediaId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlImageActive.toUri()
                    val request = DownloadManager.Request(imageUri).apply {
                        setTitle(duration.name)
                        setDescription(getString(R.string.label_downloading))
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        setDestinationInExternalFilesDir(
                            this@makeDurationDownload,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_DURATION_ACTIVE$imageName"
                        )
                        setAllowedOverMetered(true)
                        setAllowedOverRoaming(true)
                    }
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapDuration[duration.imageActiveMediaId] = downloadId
                }

            }
        }
        // Inactive image of the same duration, recorded under imageInactiveId and saved to the
        // InActive folder.
        if (duration.imageInactive.isNullOrEmpty().not()) {
            val urlImageInActive = duration.imageInactive
            val imageName =
                urlImageInActive!!.substring(urlImageInActive.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_DURATION_IN_ACTIVE$imageName")
            if (mapDuration.containsKey(duration.imageInactiveId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlImageInActive.toUri()
                    val request = DownloadManager.Request(imageUri).apply {
                        setTitle(duration.name)
                        setDescription(getString(R.string.label_downloading))
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        setDestinationInExternalFilesDir(
                            this@makeDurationDownload,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_DURATION_IN_ACTIVE$imageName"
                        )
                        setAllowedOverMetered(true)
                        setAllowedOverRoaming(true)
                    }
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapDuration[duration.imageInactiveId] = downloadId
                }
            }
        }
    }
}

/**
 * Same two-variant flow for sports, with mapSport and the Sports folders. The ?.isNotEmpty() ==
 * true test skips both null and empty URLs, the same as isNullOrEmpty does elsewhere.
 */
fun Context.makeSportsDownload(sports: List<TrainingSport>) {
    sports.forEach { sport ->
        if (sport.imageActive?.isNotEmpty() == true) {
            val urlImageActive = sport.imageActive
            val imageName =
                urlImageActive!!.substring(urlImageActive.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_SPORTS_ACTIVE$imageName")
            if (mapSport.containsKey(sport.imageActiveMediaId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlImageActive.toUri()
                    val request = DownloadManager.Request(imageUri).apply {
                        setTitle(sport.name)
                        setDescription(getString(R.string.label_downloading))
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        setDestinationInExternalFilesDir(
                            this@makeSportsDownload,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_SPORTS_ACTIVE$imageName"
                        )
                        setAllowedOverMetered(true)
                        setAllowedOverRoaming(true)
                    }
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapSport[sport.imageActiveMediaId] = downloadId
                }

            }
        }
        // Inactive sport image, keyed by imageInactiveId in the same mapSport.
        if (sport.imageInactive?.isNotEmpty() == true) {
            val urlImageInActive = sport.imageInactive
            val imageName =
                urlImageInActive!!.substring(urlImageInActive.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_SPORTS_IN_ACTIVE$imageName")
            if (mapSport.containsKey(sport.imageInactiveId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlImageInActive.toUri()
                    val request = DownloadManager.Request(imageUri).apply {
                        setTitle(sport.name)
                        setDescription(getString(R.string.label_downloading))
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        setDestinationInExternalFilesDir(
                            this@makeSportsDownload,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_SPORTS_IN_ACTIVE$imageName"
                        )
                        setAllowedOverMetered(true)
                        setAllowedOverRoaming(true)
                    }
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapSport[sport.imageInactiveId] = downloadId
                }
            }
        }
    }
}

/**
 * A level carries a single icon, so there is one request per level, keyed by iconId in mapLevel
 * and saved under Levels.
 */
fun Context.makeLevelsDownload(levels: List<ProfilingLevel>) {
    levels.forEach { level ->
        if (level.icon.isNullOrEmpty().not()) {
            val urlIcon = level.icon
            val imageName =
                urlIcon!!.substring(urlIcon.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_LEVELS$imageName")
            if (mapLevel.containsKey(level.iconId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlIcon.toUri()
                    val request = DownloadManager.Request(imageUri).apply {
                        setTitle(level.name)
                        setDescription(getString(R.string.label_downloading))
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        setDestinationInExternalFilesDir(
                            this@makeLevelsDownload,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_LEVELS$imageName"
                        )
                        setAllowedOverMetered(true)
                        setAllowedOverRoaming(true)
                    }
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapLevel[level.iconId] = downloadId
                }

            }
        }
    }
}

/**
 * Same two-variant flow for training places, with mapTrainingPlace and the TrainingPlaces folders.
 */
fun Context.makeTrainingPlacesDownload(trainingPlaces: List<ProfilingItem>) {
    trainingPlaces.forEach { trainingPlace ->
        if (trainingPlace.imageActive.isNullOrEmpty().not()) {
            val urlImageActive = trainingPlace.imageActive
            val imageName =
                urlImageActive!!.substring(urlImageActive.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_TRAINING_PLACES_ACTIVE$imageName")
            if (mapTrainingPlace.containsKey(trainingPlace.imageActiveMediaId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlImageActive.toUri()
                    val request = DownloadManager.Request(imageUri).apply {
                        setTitle(trainingPlace.name)
                        setDescription(getString(R.string.label_downloading))
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        setDestinationInExternalFilesDir(
                            this@makeTrainingPlacesDownload,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_TRAINING_PLACES_ACTIVE$imageName"
                        )
                        setAllowedOverMetered(true)
                        setAllowedOverRoaming(true)
                    }
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapTrainingPlace[trainingPlace.imageActiveMediaId] = downloadId
                }

            }
        }
        if (trainingPlace.imageInactive.isNullOrEmpty().not()) {
            val urlImageInActive = trainingPlace.imageInactive
            val imageName =
                urlImageInActive!!.substring(urlImageInActive.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_TRAINING_PLACES_IN_ACTIVE$imageName")
            if (mapTrainingPlace.containsKey(trainingPlace.imageInactiveId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlImageInActive.toUri()
                    val request = DownloadManager.Request(imageUri).apply {
                        setTitle(trainingPlace.name)
                        setDescription(getString(R.string.label_downloading))
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        setDestinationInExternalFilesDir(
                            this@makeTrainingPlacesDownload,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_TRAINING_PLACES_IN_ACTIVE$imageName"
                        )
                        setAllowedOverMetered(true)
                        setAllowedOverRoaming(true)
                    }
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapTrainingPlace[trainingPlace.imageInactiveId] = downloadId
                }
            }
        }
    }
}

/**
 * Same two-variant flow for goals, with mapGoal and the Goals folders; each item is bound to the
 * name sport.
 */
fun Context.makeGoalsDownload(goals: List<ProfilingItem>) {
    goals.forEach { sport ->
        if (sport.imageActive.isNullOrEmpty().not()) {
            val urlImageActive = sport.imageActive
            val imageName =
                urlImageActive!!.substring(urlImageActive.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_GOALS_ACTIVE$imageName")
            if (mapGoal.containsKey(sport.imageActiveMediaId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlImageActive.toUri()
                    val request = DownloadManager.Request(imageUri).apply {
                        setTitle(sport.name)
                        setDescription(getString(R.string.label_downloading))
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        setDestinationInExternalFilesDir(
                            this@makeGoalsDownload,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_GOALS_ACTIVE$imageName"
                        )
                        setAllowedOverMetered(true)
                        setAllowedOverRoaming(true)
                    }
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapGoal[sport.imageActiveMediaId] = downloadId
                }

            }
        }
        if (sport.imageInactive.isNullOrEmpty().not()) {
            val urlImageInActive = sport.imageInactive
            val imageName =
                urlImageInActive!!.substring(urlImageInActive.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_GOALS_IN_ACTIVE$imageName")
            if (mapGoal.containsKey(sport.imageInactiveId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlImageInActive.toUri()
                    val request = DownloadManager.Request(imageUri).apply {
                        setTitle(sport.name)
                        setDescription(getString(R.string.label_downloading))
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        setDestinationInExternalFilesDir(
                            this@makeGoalsDownload,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_GOALS_IN_ACTIVE$imageName"
                        )
                        setAllowedOverMetered(true)
                        setAllowedOverRoaming(true)
                    }
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapGoal[sport.imageInactiveId] = downloadId
                }
            }
        }
    }
}

/**
 * Coach pictures are non-null strings here, so only emptiness is checked before the usual map and
 * file tests with mapCoach and the Coach folder.
 */
fun Context.makeCoachesDownload(coaches: List<Coach>) {
    coaches.forEach { coach ->
        if (coach.picture.isNotEmpty()) {
            val urlPicture = coach.picture
            val imageName =
                urlPicture.substring(urlPicture.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_COACH_PHOTO$imageName")
            // pictureId is the key, so coaches that share a picture id are fetched once per
            // process.
            if (mapCoach.containsKey(coach.pictureId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlPicture.toUri()
                    val request = DownloadManager.Request(imageUri).apply {
                        setTitle(coach.name)
                        setDescription(getString(R.string.label_downloading))
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        setDestinationInExternalFilesDir(
                            this@makeCoachesDownload,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_COACH_PHOTO$imageName"
                        )
                        setAllowedOverMetered(true)
                        setAllowedOverRoaming(true)
                    }
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapCoach[coach.pictureId] = downloadId
                }
            }
        }
    }
}

/**
 * Downloads each machine's photo, then collects the goals, body zones, level, sport and coach
 * linked to all machines, dropping repeats, and requests each collected group once. Collecting
 * first means a coach shared by ten machines reaches makeCoachesDownload a single time.
 */
fun Context.makeMachinesDownload(machines: List<Machines>) {
    // These lists remove repeats only within this call; the maps inside the per-kind functions
    // prevent repeats across calls.
    val coaches = arrayListOf<Coach>()
    val sports = arrayListOf<TrainingSport>()
    val levels = arrayListOf<ProfilingLevel>()
    val goals = arrayListOf<ProfilingItem>()
    val bodyZones = arrayListOf<BodyZone>()

    machines.forEach { machine ->
        if (machine.photo.isNotEmpty()) {
            val urlPicture = machine.photo
            val imageName =
                urlPicture.substring(urlPicture.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_MACHINES_PHOTO$imageName")
            // photoId keys mapMachine, the same map that makeMachineDownload fills with pictureId.
            if (mapMachine.containsKey(machine.photoId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlPicture.toUri()
                    val request = DownloadManager.Request(imageUri).apply {
                        setTitle(machine.name)
                        setDescription(getString(R.string.label_downloading))
                        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        setDestinationInExternalFilesDir(
                            this@makeMachinesDownload,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_MACHINES_PHOTO$imageName"
                        )
                        setAllowedOverMetered(true)
                        setAllowedOverRoaming(true)
                    }
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapMachine[machine.photoId] = downloadId
                }

            }
        }
        // Repeats are found with a linear search on the active media id, so of two goals sharing
        // an imageActiveMediaId but with different inactive images, only the first is kept.
        machine.goals.forEach { goal ->
            if (goals.find { it.imageActiveMediaId == goal.imageActiveMediaId } == null) {
                goals.add(goal)
            }
        }
        machine.bodyZones.forEach { bodyZone ->
            if (bodyZones.find { it.imageActiveMediaId == bodyZone.imageActiveMediaId } == null) {
                bodyZones.add(bodyZone)
            }
        }
        // level, sport and coach are single nullable values; when one is absent it is simply not
        // collected.
        machine.level?.let { level ->
            if (levels.find { it.iconId == level.iconId } == null) {
                levels.add(level)
            }
        }
        machine.sport?.let { sport ->
            if (sports.find { it.imageActiveMediaId == sport.imageActiveMediaId } == null) {
                sports.add(sport)
            }
        }
        machine.coach?.let { coach ->
            if (coaches.find { it.pictureId == coach.pictureId } == null) {
                coaches.add(coach)
            }
        }
    }

    // Each group is requested only when something was collected, so empty lists skip the call
    // entirely.
    if (goals.isNotEmpty()) {
        makeGoalsDownload(goals)
    }
    if (bodyZones.isNotEmpty()) {
        makeBodyAreasDownload(bodyZones)
    }
    if (levels.isNotEmpty()) {
        makeLevelsDownload(levels)
    }
    if (sports.isNotEmpty()) {
        makeSportsDownload(sports)
    }
    if (coaches.isNotEmpty()) {
        makeCoachesDownload(coaches)
    }
}

/**
 * Requests each exercise's picture and video, then the goals, body zones, sport, coach and machine
 * it references. The picture and video here are guarded only by the file check and leave no entry
 * in any map.
 */
fun Context.makeExercisesDownload(exercises: List<Exercise>) {
    exercises.forEach { exercise ->
        if (exercise.picture.isNotEmpty()) {
            val urlPicture = exercise.picture
            val imageName =
                urlPicture.substring(urlPicture.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_EXERCISES_PHOTO$imageName")
            if (file.exists().not()) {
                val imageUri = urlPicture.toUri()
                val request = DownloadManager.Request(imageUri)
                    .setTitle(exercise.name)
                    .setDescription(getString(R.string.label_downloading))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setDestinationInExternalFilesDir(
                        this,
                        Environment.DIRECTORY_DOWNLOADS,
                        "$DIRECTORY_EXERCISES_PHOTO$imageName"
                    )
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true)
                (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                    .enqueue(request)
            }
        }
        // video is nullable while picture is not, hence the isNullOrEmpty test and the !! below.
        if (exercise.video.isNullOrEmpty().not()) {
            val urlVideo = exercise.video
            // The video's file name is taken the same way as the image names, from the text after
            // the last slash.
            val imageName =
                urlVideo!!.substring(urlVideo.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_EXERCISES_VIDEO$imageName")
            if (file.exists().not()) {
                val imageUri = urlVideo.toUri()
                val request = DownloadManager.Request(imageUri)
                    .setTitle(exercise.name)
                    .setDescription(getString(R.string.label_downloading))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setDestinationInExternalFilesDir(
                        this,
                        Environment.DIRECTORY_DOWNLOADS,
                        "$DIRECTORY_EXERCISES_VIDEO$imageName"
                    )
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true)
                (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                    .enqueue(request)
            }
        }
        // goals and bodyZones are nullable lists; the !! is reached only after isNullOrEmpty has
        // returned false.
        if (exercise.goals.isNullOrEmpty().not()) {
            makeGoalsDownload(exercise.goals!!)
        }
        if (exercise.bodyZones.isNullOrEmpty().not()) {
            makeBodyAreasDownload(exercise.bodyZones!!)
        }
        // sport is passed unconditionally, wrapped in a one-item list; coach and machine are
        // passed only when they are not null.
        makeSportsDownload(listOf(exercise.sport))
        if (exercise.coach != null) {
            makeCoachesDownload(listOf(exercise.coach))
        }
        if (exercise.machine != null) {
            // Calls makeMachineDownload, the Machine variant, rather than makeMachinesDownload, so
            // only the machine picture is fetched and none of its linked items.
            makeMachineDownload(listOf(exercise.machine))
        }
    }
}

/**
 * Requests the picture of each Machine, recording pictureId in mapMachine and saving under the
 * Machines photo folder. This is the same map and folder that makeMachinesDownload uses for
 * Machines photos.
 */
fun Context.makeMachineDownload(machines: List<Machine>) {
    machines.forEach { machine ->
        if (machine.picture.isNullOrEmpty().not()) {
            val urlPicture = machine.picture
            val imageName =
                urlPicture!!.substring(urlPicture.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_MACHINES_PHOTO$imageName")
            if (mapMachine.containsKey(machine.pictureId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlPicture.toUri()
                    val request = DownloadManager.Request(imageUri)
                        .setTitle(machine.name)
                        .setDescription(getString(R.string.label_downloading))
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        .setDestinationInExternalFilesDir(
                            this,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_MACHINES_PHOTO$imageName"
                        )
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true)
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapMachine[machine.pictureId] = downloadId
                }

            }
        }
    }
}

/**
 * Requests each training's picture, guarded only by the file check, then its sport and coach, its
 * machines and the exercises of every step. Each nested call applies its own map and file checks.
 */
fun Context.makeTrainingsDownload(trainings: List<Training>) {
    trainings.forEach { training ->
        if (training.picture.isNotEmpty()) {
            val urlPicture = training.picture
            val imageName =
                urlPicture.substring(urlPicture.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_TRAINING_PHOTO$imageName")
            // No map records the training picture, so only an existing file prevents it from being
            // requested again.
            if (file.exists().not()) {
                val imageUri = urlPicture.toUri()
                val request = DownloadManager.Request(imageUri)
                    .setTitle(training.name)
                    .setDescription(getString(R.string.label_downloading))
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setDestinationInExternalFilesDir(
                        this,
                        Environment.DIRECTORY_DOWNLOADS,
                        "$DIRECTORY_TRAINING_PHOTO$imageName"
                    )
                    .setAllowedOverMetered(true)
                    .setAllowedOverRoaming(true)
                (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                    .enqueue(request)
            }
        }
        // sport and coach are passed without null checks, each wrapped in a one-item list.
        makeSportsDownload(listOf(training.sport))
        makeCoachesDownload(listOf(training.coach))
        if (training.machines.isNullOrEmpty().not()) {
            makeMachineDownload(training.machines)
        }
        // Steps without exercises are skipped; the rest go to makeTrainingExercisesDownload.
        training.steps.forEach { step ->
            if (step.exercises.isNullOrEmpty().not()) {
                makeTrainingExercisesDownload(step.exercises!!)
            }
        }
    }
}

/**
 * Requests the picture and video of each training exercise, guarded by mapExercisePicture and
 * mapExerciseVideo plus the file check, then the exercise's body zones. Pictures and videos land
 * in the same folders makeExercisesDownload uses, so a file fetched by either function is skipped
 * by the other's file check.
 */
fun Context.makeTrainingExercisesDownload(exercises: List<TrainingExercise>) {
    exercises.forEach { exercise ->
        if (exercise.picture.isNullOrEmpty().not()) {
            val urlPicture = exercise.picture
            val imageName =
                urlPicture!!.substring(urlPicture.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_EXERCISES_PHOTO$imageName")
            if (mapExercisePicture.containsKey(exercise.pictureId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlPicture.toUri()
                    val request = DownloadManager.Request(imageUri)
                        .setTitle(exercise.name)
                        .setDescription(getString(R.string.label_downloading))
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        .setDestinationInExternalFilesDir(
                            this,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_EXERCISES_PHOTO$imageName"
                        )
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true)
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapExercisePicture[exercise.pictureId] = downloadId
                }

            }
        }
        if (exercise.video.isNullOrEmpty().not()) {
            val urlVideo = exercise.video
            val imageName =
                urlVideo!!.substring(urlVideo.lastIndexOf("/") + 1)
            val file =
                File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "$DIRECTORY_EXERCISES_VIDEO$imageName")
            // Videos are keyed by videoId in their own map, so a picture and a video with equal
            // ids do not block each other.
            if (mapExerciseVideo.containsKey(exercise.videoId).not()) {
                if (file.exists().not()) {
                    val imageUri = urlVideo.toUri()
                    val request = DownloadManager.Request(imageUri)
                        .setTitle(exercise.name)
                        .setDescription(getString(R.string.label_downloading))
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        .setDestinationInExternalFilesDir(
                            this,
                            Environment.DIRECTORY_DOWNLOADS,
                            "$DIRECTORY_EXERCISES_VIDEO$imageName"
                        )
                        .setAllowedOverMetered(true)
                        .setAllowedOverRoaming(true)
                    val downloadId = (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                        .enqueue(request)
                    mapExerciseVideo[exercise.videoId] = downloadId
                }
            }
        }
        // Body zones are the only linked items this function follows from a training exercise.
        if (exercise.bodyZones.isNullOrEmpty().not()) {
            makeBodyAreasDownload(exercise.bodyZones!!)
        }
    }
}
