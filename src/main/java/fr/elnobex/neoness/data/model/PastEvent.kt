/*
 * Groups past slots, books, trainings, episodes and entries read from JSON; any missing key leaves
 * its list null, and the entries key fills clubs.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class PastEvent(
    @SerializedName("slots")
    val slots: List<Book>?,
    @SerializedName("books")
    val books: List<Book>?,
    @SerializedName("trainings")
    val trainings: List<MinimalTraining>?,
    @SerializedName("episodes")
    val episodes: List<Episode>?,
    @SerializedName("entries")
    val clubs: List<Entry>?
)
