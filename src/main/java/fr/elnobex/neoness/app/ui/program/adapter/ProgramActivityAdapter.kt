package fr.elnobex.neoness.app.ui.program.adapter

/**
 * These reuse the values above. View types only need to be unique within one adapter.
 */
const val TYPE_BOOK = 1
const val TYPE_TRAINING = 2
const val TYPE_EPISODE = 3
