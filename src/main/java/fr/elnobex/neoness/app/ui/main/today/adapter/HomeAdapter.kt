package fr.elnobex.neoness.app.ui.main.today.adapter

/**
 * RecyclerView view types.
 */
private const val HEADER = 0
private const val OFFERS_TYPE = 1
private const val GROUP_COURSE_TYPE = 2
private const val SUGGESTED_TRAINING_TYPE = 3

/**
 * Row ids use their own numbering.
 */
private const val ROW_OFFER = 1
private const val ROW_GROUP_COURSE = 2
private const val ROW_SUGGESTED_TRAINING = 3
private const val ROW_SYNC = 4
private const val ROW_CURRENT_PROGRAM = 5
private const val ROW_NO_CURRENT_PROGRAM = 6
