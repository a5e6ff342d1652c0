/*
 * Maps the sport model, which Gson fills by serialized name and which can be passed between
 * Android components, into database entities for offline use. A list mapper builds standalone
 * sport rows. Three single-sport mappers each wrap a SportEntity with the id of the machine,
 * exercise or training it belongs to. Every mapper copies image ids and sizes unchanged and
 * rebuilds the optional category with its color also parsed to an int.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.graphics.Color
import fr.elnobex.neoness.data.database.scheme.CategoryEntity
import fr.elnobex.neoness.data.database.scheme.OfflineExerciseSportEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineSportEntity
import fr.elnobex.neoness.data.database.scheme.OfflineSportEntity
import fr.elnobex.neoness.data.database.scheme.OfflineTrainingSportEntity
import fr.elnobex.neoness.data.database.scheme.SportEntity

/**
 * For Kotlin callers, every field except id, name and category has a null default, and category
 * itself may still be null.
 */
@Parcelize
data class TrainingSport(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("image_inactive") val imageInactive: String? = null,
    @SerializedName("image_active") val imageActive: String? = null,
    @SerializedName("category") val category: TrainingCategory?,
    @SerializedName("image_inactive_id") val imageInactiveId: Int? = null,
    @SerializedName("image_inactive_size") val imageInactiveSize: Int? = null,
    @SerializedName("image_active_media_id") val imageActiveMediaId: Int? = null,
    @SerializedName("image_active_media_size") val imageActiveMediaSize: Int? = null,
    @SerializedName("specialities") val specialities: List<String>? = null
) : Parcelable

/**
 * Keeps null image URLs as null and carries specialities over, unlike the single-sport mappers
 * below, which substitute empty strings and drop specialities; an empty list maps to an empty
 * list.
 */
fun List<TrainingSport>.toOfflineSportEntity(): List<OfflineSportEntity> {
    return this.map { sport ->
        OfflineSportEntity(
            id = sport.id,
            name = sport.name,
            imageInactive = sport.imageInactive,
            imageActive = sport.imageActive,
            imageInactiveId = sport.imageInactiveId,
            imageInactiveSize = sport.imageInactiveSize,
            imageActiveMediaId = sport.imageActiveMediaId,
            imageActiveMediaSize = sport.imageActiveMediaSize,
            category = sport.category?.let {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // which aborts the whole list mapping; a value such as "#FF0000" stores 0xFFFF0000
                // in colorInt beside the raw string.
                CategoryEntity(
                    id = it.id,
                    name = it.name,
                    color = it.color,
                    colorInt = Color.parseColor(it.color)
                )
            },
            specialities = sport.specialities
        )
    }
}


/**
 * Ties one sport to a machine id; null image URLs become empty strings and specialities are not
 * stored.
 */
fun TrainingSport.toOfflineMachineSportEntity(machineId: Int): OfflineMachineSportEntity {
    return OfflineMachineSportEntity(
        machineId = machineId,
        sport = SportEntity(
            id = id,
            name = name,
            imageInactive = imageInactive ?: "",
            imageActive = imageActive ?: "",
            imageInactiveId = imageInactiveId,
            imageInactiveSize = imageInactiveSize,
            imageActiveMediaId = imageActiveMediaId,
            imageActiveMediaSize = imageActiveMediaSize,
            category = category?.let {
                // Uses the same category conversion as the list mapper, so an unparsable color
                // throws here too, and a null category stays null.
                CategoryEntity(
                    id = it.id,
                    name = it.name,
                    color = it.color,
                    colorInt = Color.parseColor(it.color)
                )
            }
        )
    )
}

/**
 * Has the same shape as the machine mapper, keyed by exercise id instead.
 */
fun TrainingSport.toOfflineExerciseSportEntity(exerciseId: Int): OfflineExerciseSportEntity {
    return OfflineExerciseSportEntity(
        exerciseId = exerciseId,
        sport = SportEntity(
            id = id,
            name = name,
            imageInactive = imageInactive ?: "",
            imageActive = imageActive ?: "",
            imageInactiveId = imageInactiveId,
            imageInactiveSize = imageInactiveSize,
            imageActiveMediaId = imageActiveMediaId,
            imageActiveMediaSize = imageActiveMediaSize,
            category = category?.let {
                // A null category leaves the entity's category null; otherwise the color string
                // must be parsable by Color.parseColor.
                CategoryEntity(
                    id = it.id,
                    name = it.name,
                    color = it.color,
                    colorInt = Color.parseColor(it.color)
                )
            }
        )
    )
}

/**
 * Keyed by training id; when imageActive is null, the stored SportEntity gets "" rather than null.
 */
fun TrainingSport.toOfflineTrainingSportEntity(trainingId: Int): OfflineTrainingSportEntity {
    return OfflineTrainingSportEntity(
        trainingId = trainingId,
        sport = SportEntity(
            id = id,
            name = name,
            imageInactive = imageInactive ?: "",
            imageActive = imageActive ?: "",
            imageInactiveId = imageInactiveId,
            imageInactiveSize = imageInactiveSize,
            imageActiveMediaId = imageActiveMediaId,
            imageActiveMediaSize = imageActiveMediaSize,
            category = category?.let {
                // The category entity keeps both the raw color string and its parsed int; a parse
                // failure throws out of this mapper.
                CategoryEntity(
                    id = it.id,
                    name = it.name,
                    color = it.color,
                    colorInt = Color.parseColor(it.color)
                )
            }
        )
    )
}
