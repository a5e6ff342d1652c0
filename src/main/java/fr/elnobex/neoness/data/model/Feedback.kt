/*
 * Gson-mapped rating with a numeric mark and a comment, passed through Parcels by writing and
 * reading id, mark and comment in that same order.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Feedback(

        @field:SerializedName("id")
        val id: Int,

        @field:SerializedName("mark")
        val mark: Int,

        @field:SerializedName("comment")
        val comment: String

) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) =
            with(parcel) {
                writeInt(id)
                writeInt(mark)
                writeString(comment)
            }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Feedback> {
        /**
         * The !! throws if the parcel holds a null string where the comment goes; writeToParcel
         * writes the comment, whose type is non-null.
         */
        override fun createFromParcel(parcel: Parcel) =
                with(parcel) { Feedback(readInt(), readInt(), readString()!!) }

        override fun newArray(size: Int): Array<Feedback?> = arrayOfNulls(size)
    }
}
