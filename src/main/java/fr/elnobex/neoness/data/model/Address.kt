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
         * A field containing ", " shifts the parts, and fewer than four parts throws on indexing.
         * "1 Main St, Paris, 75001, France" gives four fields.
         */
        fun deserialize(address: String?): Address? {
            return address?.let {
                @Suppress("MagicNumber") // Array size depend of Address fields
                val addressFields = address.split(", ")
                Address(
                    streetAddress = addressFields[0],
                    locality = addressFields[1],
                    postalCode = addressFields[2],
                    country = addressFields[3]
                )
            }
        }
    }
}
