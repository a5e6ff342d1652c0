/*
 * Packs a subscription type into an Android Parcel and rebuilds it through the nested Creator,
 * which must read the fields in exactly the order writeToParcel writes them.
 */
package fr.elnobex.neoness.data.model

import android.os.Parcel
import android.os.Parcelable

data class SubscriptionType(
    val id: Int,
    val name: String,
    val price: Double,
    val image: Int,
    val isSubscribed: Boolean,
): Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeDouble(price)
        parcel.writeInt(image)
        // The flag travels as an int, 1 or 0, and createFromParcel turns any non-zero value back
        // into true.
        parcel.writeInt(if (isSubscribed) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SubscriptionType> {
        override fun createFromParcel(parcel: Parcel): SubscriptionType {
            return SubscriptionType(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readInt() != 0,
            )
        }

        override fun newArray(size: Int): Array<SubscriptionType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Android looks up a static field named CREATOR when unparcelling; JvmField exposes the
         * property as that field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SubscriptionType> = Creator()
    }

}
