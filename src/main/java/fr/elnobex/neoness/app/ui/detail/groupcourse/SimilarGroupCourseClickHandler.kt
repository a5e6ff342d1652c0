/*
 * Reports a tap on a similar group course to both tracking services, with the tapped and current
 * course ids and names, then opens the tapped course's detail.
 */
package fr.elnobex.neoness.app.ui.detail.groupcourse

import fr.elnobex.neoness.app.ui.NeonessApplication
import fr.elnobex.neoness.data.model.Book

internal class SimilarGroupCourseClickHandler(private val activity: CourseDetailActivity) : Function1<Book, Unit> {

    override fun invoke(books: Book) {
        NeonessApplication.trackingBatchEvent("group_training_similar")
        // A missing current book gives the text "null" for both current fields.
        NeonessApplication.analyticsFirebaseEvent("group_training_similar", mutableListOf(
                mutableMapOf("id" to books.groupCourse.id.toString()),
                mutableMapOf("name" to books.groupCourse.name),
                mutableMapOf("current_id" to activity.book?.groupCourse?.id.toString()),
                mutableMapOf("current_name" to activity.book?.groupCourse?.name.toString())
        ))
        activity.callDetailView(books)
    }
}
