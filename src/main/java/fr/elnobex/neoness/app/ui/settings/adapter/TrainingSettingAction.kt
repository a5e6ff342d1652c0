/*
 * Defines the two training playback switches, each with the string resources for its row title and
 * its description line.
 */
package fr.elnobex.neoness.app.ui.settings.adapter

import androidx.annotation.StringRes
import fr.elnobex.neoness.R

/**
 * The training playback settings shown as switch rows by TrainingSettingAdapter.
 */
enum class TrainingSettingAction(@StringRes val titleResource: Int, @StringRes val descriptionResource: Int) {
    AUTO_PLAY(R.string.training_settings_auto_play_title, R.string.training_settings_auto_play_description),
    PLAY_SOUND(R.string.training_settings_play_sound_title, R.string.training_settings_play_sound_description)
}
