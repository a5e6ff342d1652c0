package fr.elnobex.neoness.data.network.common

const val DEEP_LINK_MAIN_HOME = "neoness://home"

const val DEEP_LINK_MAIN_GROUP_TRAINING = "neoness://courses"
const val DEEP_LINK_FREE_GROUP_TRAINING = "neoness://courses/free_trainings"

const val DEEP_LINK_HOME_CARD = "neoness://home/card"

const val DEEP_LINK_TRAINING_LIST = "neoness://training/list"
const val DEEP_LINK_MACHINE_LIST = "neoness://training/machines/list"
const val DEEP_LINK_MAIN_TRAINING = "neoness://training"
/**
 * Paths nest under their section's root, so DEEP_LINK_MACHINES extends DEEP_LINK_MAIN_TRAINING and
 * DEEP_LINK_SCAN_MACHINE extends DEEP_LINK_MACHINES.
 */
const val DEEP_LINK_MACHINES = "neoness://training/machines"
const val DEEP_LINK_SCAN_MACHINE = "neoness://training/machines/scan"
const val DEEP_LINK_EXERCISE_LIST = "neoness://training/exercises"
const val DEEP_LINK_EPISOD = "neoness://training/episod"

const val DEEP_LINK_MAIN_PROFILE = "neoness://profile"

const val DEEP_LINK_FAVORITES = "neoness://favorites"
const val DEEP_LINK_FAVORITES_TRAINING_LIST = "neoness://favorites/trainings"
const val DEEP_LINK_FAVORITES_EXERCISE_LIST = "neoness://favorites/exercises"
const val DEEP_LINK_FAVORITES_PROGRAM_LIST = "neoness://favorites/programs"

const val DEEP_LINK_LIVE = "neoness://live"
