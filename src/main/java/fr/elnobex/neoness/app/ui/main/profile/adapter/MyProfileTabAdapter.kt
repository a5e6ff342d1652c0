package fr.elnobex.neoness.app.ui.main.profile.adapter

/**
 * Tab type ids; each must be unique. MY_SYNC_TYPE is 11 and sits after 0 in the list.
 */
const val MY_UPCOMING_SLOT_TYPE = 10
const val MY_FAVORITE_PROGRAMS_TYPE = 9
const val MY_FAVORITE_EXERCISE_TYPE = 8
const val MY_FAVORITE_TRAININGS_TYPE = 7
const val MY_MEDALS_TYPE = 6
const val MY_COMPLETED_BOOK_TYPE = 5
const val MY_UPCOMING_BOOK_TYPE = 4
const val MORE_INFORMATION_TYPE = 3
const val OPTION_TYPE = 2
const val SUBSCRIPTION_TYPE = 1
const val MY_STATISTICS_TYPE = 0
const val MY_SYNC_TYPE = 11
