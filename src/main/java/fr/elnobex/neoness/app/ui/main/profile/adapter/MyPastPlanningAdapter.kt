package fr.elnobex.neoness.app.ui.main.profile.adapter

/**
 * View-type ids; each must stay distinct within this adapter.
 */
private const val ROW_EPISODE_PROGRAM = 8
private const val ROW_EPISODE = 7
private const val ROW_TRAINING_PROGRAM = 6
private const val ROW_BOOK_PROGRAM = 5
private const val ROW_SLOT = 4
private const val ROW_CLUB = 3
private const val ROW_TRAINING = 2
private const val ROW_BOOK = 1
