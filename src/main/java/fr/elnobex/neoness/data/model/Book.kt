/*
 * Holds one bookable group-course session as read from JSON through Gson key names, and can be
 * passed between Android components as a Parcelable.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * totalBooking, isBooked and program are var, so they can be changed after parsing. isFreeTraining
 * has no serialized name, so Gson matches it to a JSON key spelled isFreeTraining.
 */
@Parcelize
data class Book(
    @SerializedName("id") val id: Int,
    @SerializedName("neoness_id") val neonessId: Int,
    @SerializedName("start_at") val startDate: Long,
    @SerializedName("end_at") val endDate: Long,
    @SerializedName("capacity") val capacity: Int,
    @SerializedName("total_booking") var totalBooking: Int,
    @SerializedName("group_course") val groupCourse: GroupCourse,
    @SerializedName("club") val club: ProfilingClub?,
    @SerializedName("is_booked") var isBooked: Boolean? = null,
    @SerializedName("need_reservation") val needReservation: Boolean? = null,
    @SerializedName("program") var program: Program? = null,
    var isFreeTraining: Boolean = false,
) : Parcelable
