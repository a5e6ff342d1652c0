/*
 * Stateless callable object: invoking it with a repository delegates to that repository's
 * notifyGroupCoursesSuccess.
 */
package fr.elnobex.neoness.data.repository

/**
 * Run on Main by GetAllGroupCoursesBlock once a page of group courses has been read: posts Success.
 */
internal class LoadAllGroupCoursesOnMain {
    operator fun invoke(repository: GroupCourseRepositoryImpl) = repository.notifyGroupCoursesSuccess()
}
