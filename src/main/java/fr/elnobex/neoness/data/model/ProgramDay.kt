/*
 * Carries an optional week and day number that Android can pass in a Parcel. Each value is written
 * as a presence flag and then the value, week before day, and the Creator reads them back in that
 * same order.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProgramDay(
    @SerializedName("week") val week: Int?,
    @SerializedName("day") val day: Int?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (week == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(week)
        }
        if (day == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(day)
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<ProgramDay> {
        override fun createFromParcel(parcel: Parcel): ProgramDay {
            // A flag of 0 means null and no value follows, so week 3 with day null is written as
            // 1, 3, 0.
            val w = if (parcel.readInt() == 0) null else parcel.readInt()
            val d = if (parcel.readInt() == 0) null else parcel.readInt()
            return ProgramDay(w, d)
        }

        override fun newArray(size: Int): Array<ProgramDay?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProgramDay> = Creator()
    }
}
