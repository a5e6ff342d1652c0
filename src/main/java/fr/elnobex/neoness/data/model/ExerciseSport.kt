/*
 * Gson-mapped sport of an exercise, whose training category may be absent.
 */
package fr.elnobex.neoness.data.model

import com.google.gson.annotations.SerializedName

data class ExerciseSport(

        @field:SerializedName("id")
        val id: Int,

        @field:SerializedName("name")
        val name: String,

        @field:SerializedName("category")
        val category: TrainingCategory?

)
