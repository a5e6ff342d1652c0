/*
 * Holds string keys shared between screens: where a navigation came from, the finish target, the
 * shortcut entry, and the training filter category and item. Sender and receiver must use the same
 * constant, or the value is not found.
 */
package fr.elnobex.neoness.data.utility

const val EXTRA_KEY_FROM_PROFILE = "key_from_profile"
const val EXTRA_KEY_FROM_MY_FAVORITES = "key_from_my_favorites"
const val EXTRA_KEY_FROM_TODAY_SUGGESTED = "key_from_today_suggested"
const val EXTRA_KEY_FROM_SUGGESTED_TRAINING = "key_from_suggested_training"
const val EXTRA_KEY_FROM_EXERCISE = "key_from_exercise"
const val EXTRA_KEY_FROM_MACHINE_EXERCISE = "key_from_machine_exercise"
const val EXTRA_KEY_FROM_MACHINE_SUGGESTED = "key_from_machine_suggested"
const val EXTRA_NAVIGATE_KEY = "key_to_Finish"
const val EXTRA_KEY_CATEGORY = "key_training_filter_category_type"
const val EXTRA_KEY_ITEM = "key_training_filter_item_type"
const val EXTRA_KEY_SHORTCUT = "key_from_shortcut"
