/*
 * Lists every settings row together with the string resource of its title. SettingAdapter places
 * the rows and labels them with titleResource.
 */
package fr.elnobex.neoness.app.ui.settings.adapter

import androidx.annotation.StringRes
import fr.elnobex.neoness.R

/**
 * The rows of the settings list. SettingFragment decides what a tap on each one does.
 */
enum class SettingActionItem(@StringRes val titleResource: Int) {
    /**
     * Declaration order does not set the order on screen; the rows list in SettingAdapter does.
     */
    MEMBER_INFO(R.string.my_neoness_setting_member_info),
    TRAINING_SETTING(R.string.my_neoness_setting_training_setting),
    FITNESS_TEST(R.string.my_neoness_setting_fitness_test),
    NOTIFICATION(R.string.my_neoness_setting_notification),
    HELP_CENTER(R.string.my_neoness_setting_help_center),
    TERM_CONDITION(R.string.my_neoness_setting_term_condition),
    CONFIDENTIALITY(R.string.my_neoness_setting_confidentiality),
    SUBMIT_BUG(R.string.my_neoness_setting_submit_bug),
    LOG_OUT(R.string.my_neoness_setting_log_out),
    DELETE_ACCOUNT(R.string.my_neoness_setting_delete_account)
}
