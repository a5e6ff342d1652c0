package fr.elnobex.neoness.app.ui.program.adapter

/**
 * View type ids. Each must be distinct so RecyclerView can tell row layouts apart.
 */
private const val TYPE_CURRENT_PROGRAM_HEADER = 1

private const val TYPE_NO_CURRENT_PROGRAM = 2

private const val TYPE_CURRENT_PROGRAM = 3

private const val TYPE_NEONESS_PROGRAM_HEADER = 4

private const val TYPE_GOALS_TAG = 5

private const val TYPE_PROGRAMS = 6

private const val TYPE_OMG_HEADER = 7

private const val TYPE_OMG_PROGRAMS = 8
