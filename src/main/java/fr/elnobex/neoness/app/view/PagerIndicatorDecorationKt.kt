/*
 * View-type codes that select PagerIndicatorDecoration's dot cap and item margins.
 */
package fr.elnobex.neoness.app.view

const val TrainingViewType = 1

const val BadgeViewType = 2

const val StatisticsViewType = 3

const val EpisodeViewType = 4
