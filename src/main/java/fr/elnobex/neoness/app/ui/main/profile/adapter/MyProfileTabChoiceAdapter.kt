package fr.elnobex.neoness.app.ui.main.profile.adapter

/**
 * Row view-type ids run from 0 to 13 but are declared out of numeric order, so check for clashes
 * when adding one.
 */
private const val ROW_NON_CUSTOMER = 8
private const val ROW_FAVORITE_EXERCISE = 11
private const val ROW_FAVORITE_TRAINING = 10
private const val ROW_TEXT = 9
private const val ROW_SYNC = 12
private const val ROW_UPCOMING_SLOTS = 13
private const val ROW_MEDALS = 7
private const val ROW_PAST_BOOKS = 6
private const val ROW_UPCOMING_BOOKS = 5
private const val ROW_HELP_ACTION = 4
private const val ROW_SUBSCRIPTION_OPTION = 3
private const val ROW_SUBSCRIPTION = 2
private const val ROW_STATISTICS = 1
private const val HEADER = 0


private const val NON_CUSTOMER_MY_FORMULA_ITEM_COUNT = 2
