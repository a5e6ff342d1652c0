package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class Address(
    @SerializedName("street_address") val streetAddress: String,
    @SerializedName("locality") val locality: String,
    @SerializedName("postal_code") val postalCode: String,
    @SerializedName("country") val country: String
) {
    class Converter {
        fun serialize(address: Address?): String? {
            return address?.let {
                // Joins the four fields with ", ", the separator deserialize splits on; a null
                // address gives null.
                address.streetAddress + ", " +
                    address.locality + ", " +
                    address.postalCode + ", " +
                    address.country
            }
        }

        /**
         * The last three parts are locality, postal code and country, and everything before them is
         * the street, so a street containing ", " is kept whole; fewer than three parts throws.
         * "1 Main St, Paris, 75001, France" gives four fields.
         */
        fun deserialize(address: String?): Address? {
            return address?.let {
                @Suppress("MagicNumber") // Array size depend of Address fields
                val addressFields = address.split(", ")
                val last = addressFields.size - 1
                Address(
                    streetAddress = addressFields.subList(0, last - 2).joinToString(", "),
                    locality = addressFields[last - 2],
                    postalCode = addressFields[last - 1],
                    country = addressFields[last]
                )
            }
        }
    }
}
