/*
 * Wraps the current live session and the upcoming ones, either of which may be null.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class LiveResponse(@SerializedName("current_live") val currentLive: Live?, @SerializedName("upcoming_lives") val upcomingLives: List<Live>?)
