/*
 * Declares top-level compile-time string constants, one per key, label or tag, so call sites share
 * a name instead of repeating literal text. Kotlin inlines every String const val into the code
 * that reads it, so a changed value reaches a use site only when that code is recompiled, and
 * nothing here checks a value at run time. Many constants hold the same string as another
 * constant, so any code that compares, maps or groups by the string cannot tell those constants
 * apart. Values mix lowercase snake_case keys with capitalised labels, spaces, hyphens and
 * accented French text, and each is used exactly as written. There is no state and no required
 * order of use.
 */
package fr.elnobex.neoness.data.network.common

/**
 * ID and NAME below are bare lowercase keys, and CURRENT_ID and CURRENT_NAME are the same two keys
 * with a current_ prefix.
 */
const val ID = "id"

const val NAME = "name"
const val CURRENT_ID = "current_id"
const val CURRENT_NAME = "current_name"

/**
 * The value carries an underscore that the constant name drops, so a text search for "sign_up"
 * finds it and a search for "signup" does not.
 */
const val EVENT_SIGNUP = "sign_up"
/**
 * This value starts with a capital S, so a case-sensitive comparison with "simple" does not match
 * it. The key it pairs with, PARAM_PROPERTY_SIGN_UP_TYPE, follows on the next line.
 */
const val PROPERTY_SIGN_UP_TYPE_SIMPLE = "Simple"
const val PARAM_PROPERTY_SIGN_UP_TYPE = "sign_up_type"

/**
 * USER_ID, SUB_NAME and SUB_EXPIRE_AT below keep the same lowercase snake_case form as this key.
 * None of them carries the param or property wording that appears in this constant's name.
 */
const val PARAM_PROPERTY_USER_STATUS = "user_status"
const val USER_ID = "user_id"
const val SUB_NAME = "sub_name"
const val SUB_EXPIRE_AT = "sub_expire_at"

/**
 * EVENT_LOGOUT and EVENT_LOGIN are two separate strings that share no prefix, so code that matches
 * on one never matches the other.
 */
const val EVENT_LOGOUT = "logout"
const val EVENT_LOGIN = "login"

const val EVENT_DELETE_ACCOUNT = "delete_account"

const val PARAM_CLICK_LINK = "click_link"

/**
 * The value uses the French spelling "formule" while the constant name says FORMULA, so a search
 * for the English word finds the name but not the string.
 */
const val PARAM_PROPERTY_USER_FORMULA = "user_formule"
/**
 * Holds "club", the same string as CLUB further down, so the two constants are interchangeable
 * wherever only the value is compared.
 */
const val PARAM_PROPERTY_CLUB = "club"
const val PARAM_PROPERTY_USER_LAST_CLUB = "user_last_club"
const val PARAM_PROPERTY_EMAIL = "email"
const val PARAM_PROPERTY_METHOD = "method"
const val PARAM_PROPERTY_USER_OPTIONS = "user_options"

/**
 * EVENT_FAVORITE and the two keys after it use the French stem "favori", while the constant names
 * spell the word as FAVORITE or FAVOURITE.
 */
const val EVENT_FAVORITE = "favori"
const val PARAM_PROPERTY_FAVOURITE_TYPE = "favori_type"
const val PARAM_PROPERTY_FAVOURITE_NAME = "favori_name"

/**
 * PARAM_PROPERTY_FORM_PROFIL_SPORTIF and EVENT_SPORTIF on the next line hold the identical string
 * "form_profil_sportif", so a consumer cannot tell from the value which of the two was passed.
 */
const val PARAM_PROPERTY_FORM_PROFIL_SPORTIF = "form_profil_sportif"
const val EVENT_SPORTIF = "form_profil_sportif"

/**
 * RESERVATION_CLICK and EVENT_RESERVATION differ only by the _click suffix, and a prefix match on
 * "reservation" catches both of them and also the two reservation_ keys below.
 */
const val RESERVATION_CLICK = "reservation_click"

const val EVENT_RESERVATION = "reservation"

const val PARAM_PROPERTY_RESERVATION_CATEGORIE = "reservation_categorie"
const val PARAM_PROPERTY_RESERVATION_NAME = "reservation_name"

/**
 * The three values are French words ("programme", "entrainement", "exercice"), and only the
 * exercise constant's name spells its English word with an extra C as EXCERCISE.
 */
const val VALUE_FAVOURITE_NAME_PROGRAM = "programme"
const val VALUE_FAVOURITE_NAME_TRAINING = "entrainement"
const val VALUE_FAVOURITE_NAME_EXCERCISE = "exercice"

// MARK: - COURSCO
const val COURSCO_ACTIVITIES = "coursco_activities"
/**
 * These keys share the coursco_ prefix with COURSCO_ACTIVITIES just above. AVAILABILITY and PLACE
 * drop that prefix and are plain words.
 */
const val COURSCO_INTENSITY = "coursco_intensity"
const val COURSCO_CLUB = "coursco_club"
const val COURSCO_AVAILABILITY = "coursco_availability"
const val COURSCO_GOALS = "coursco_goals"
const val AVAILABILITY = "availability"
const val PLACE = "place"


/**
 * LEVEL here and LEVELS further down both hold "level", even though one name is plural.
 */
const val LEVEL = "level"
const val GOAL = "goal"

const val LEVELS = "level"
/**
 * Same string as PARAM_PROPERTY_CLUB above.
 */
const val CLUB = "club"
/**
 * SPORTS and SPORT a few lines below both hold "sport", so the plural name does not give a
 * distinct value.
 */
const val SPORTS = "sport"
const val MOTIVATION = "motivation"

const val FREQUENCY = "frequency"

const val SPORT = "sport"
const val PROGRESS = "progress"


// Tracking Main Home
const val FBA_GROUP_EVENT_TRACKING_HOME_TAG = "navigation_home"

// Tracking Programs
const val FBA_PROGRAM = "screen_program_gen"
/**
 * Each of these values carries the screen_ prefix that FBA_PROGRAM on the previous line also uses.
 * FBA_PROGRAM_OMG keeps an uppercase OMG inside an otherwise lowercase string.
 */
const val FBA_PROGRAM_DETAIL = "screen_program_detail"
const val FBA_PROGRAM_OMG = "screen_program_OMG"
const val FBA_PROGRAM_FAVORITE = "screen_favorite_programs"

// Group Training
const val GT_VIEW = "Group training views"
/**
 * GT_VIEW just above is words separated by spaces with a capital G, whereas this value is
 * lowercase snake_case, so the two follow different formats.
 */
const val LUMINOSITY_PERMISSSON = "has_luminosity_permission"

/**
 * The value contains an accented é. "Activités" is 9 characters but 10 bytes in UTF-8, so anything
 * that counts or limits length in bytes sees one more than the character count.
 */
const val GT_VIEW_CETEGORY = "Activités"


const val FBA_SPLASH_SCREEN = "Splashscreen"


/**
 * FBA_DISPLAY_HOME_VIEW is "Home" and FBA_HOME_SCREEN is "home". They are equal only under a
 * case-insensitive comparison.
 */
const val FBA_DISPLAY_HOME_VIEW = "Home"

const val FBA_HOME_SCREEN = "home"


// SIGN IN SCREEN EVENT
const val FBA_MAIN_LOGIN_VIEW = "Welcome"
/**
 * Holds "Welcome", the same string as FBA_MAIN_LOGIN_VIEW on the line above, so the two names
 * cannot be told apart by value.
 */
const val FBA_MAIN_LOGIN_VIEW_CLICK_SIGN_UP = "Welcome"
const val FBA_DISPLAY_LOGIN_VIEW = "SignIn"
/**
 * The popin_ and signin_ values mix French ("connexion") and English words. The value of
 * FBA_DISPLAY_LOGIN_VIEW_SIGN_IN_CREATE_ACCOUNT_EVENT is repeated exactly in
 * FBA_GROUP_BATCH_EVENT_CREATE_ACCOUNT_FIRST_TAG further down.
 */
const val FBA_DISPLAY_LOGIN_VIEW_SIGN_IN_CREATE_ACCOUNT_NOT_CLIENT_EVENT = "popin_create_account_no_client"
const val FBA_DISPLAY_LOGIN_VIEW_SIGN_IN_CONNECTION_EVENT = "signin_connexion"
const val FBA_DISPLAY_LOGIN_VIEW_SIGN_IN_CREATE_ACCOUNT_EVENT = "popin_create_account_connexion"
const val FBA_DISPLAY_LOGIN_VIEW_SIGN_IN_NOT_CLIENT_EVENT = "signin_not_client"
const val FBA_DISPLAY_LOGIN_VIEW_SIGN_IN_LOST_PASSWORD_EVENT = "signin_lost_password"


/**
 * Same string as FBA_PROFILING_BATCH_EVENT_NEWS_HOME_TAG further down.
 */
const val FBA_HOME_NEWS_EVENT = "news_home"

// GROUP BATCH MANAGEMENT

// SCREEN
const val FBA_GROUP_SCREEN_TRACKING_TRAININGS_TAG = "group_trainings"
/**
 * The group_trainings_filters_ values here line up one for one with the coursco_filters_ values
 * below, sharing the suffixes planning, activities, clubs, goals and intensity. For example,
 * "group_trainings_filters_clubs" corresponds to "coursco_filters_clubs".
 */
const val FBA_GROUP_SCREEN_TRACKING_FILTERS_TAG = "group_trainings_filters"
const val FBA_GROUP_SCREEN_TRACKING_FILTERS_PLANNING_TAG = "group_trainings_filters_planning"
const val FBA_GROUP_SCREEN_TRACKING_FILTERS_ACTIVITY_TAG = "group_trainings_filters_activities"
const val FBA_GROUP_SCREEN_TRACKING_FILTERS_CLUB_TAG = "group_trainings_filters_clubs"
const val FBA_GROUP_SCREEN_TRACKING_FILTERS_GOALS_TAG = "group_trainings_filters_goals"
const val FBA_GROUP_SCREEN_TRACKING_FILTERS_INTENSITY_TAG = "group_trainings_filters_intensity"

/**
 * "coursco" is the bare prefix of the coursco_filters_ values below, so a prefix match on it
 * catches this tag and all six filter tags.
 */
const val FBA_GROUP_BATCH_EVENT_SCREEN_GROUP_TRAININGS_TAG = "coursco"
const val FBA_GROUP_BATCH_EVENT_SCREEN_GROUP_TRAINING_TAG = "grouptraining"
const val FBA_GROUP_BATCH_EVENT_GROUP_TRAINING_SIMILAR_TAG = "group_training_similar"
const val FBA_GROUP_BATCH_EVENT_CREATE_ACCOUNT_FIRST_TAG = "popin_create_account_connexion"

// FILTER
const val FBA_GROUP_BATCH_EVENT_SCREEN_GROUP_TRAINING_FILTERS_TAG = "coursco_filters"
const val FBA_GROUP_BATCH_EVENT_SCREEN_GROUP_TRAINING_FILTERS_PLANNING_TAG = "coursco_filters_planning"
const val FBA_GROUP_BATCH_EVENT_SCREEN_GROUP_TRAINING_FILTERS_ACTIVITY_TAG = "coursco_filters_activities"
const val FBA_GROUP_BATCH_EVENT_SCREEN_GROUP_TRAINING_FILTERS_INTENSITY_TAG = "coursco_filters_intensity"
const val FBA_GROUP_BATCH_EVENT_SCREEN_GROUP_TRAINING_FILTERS_CLUB_TAG = "coursco_filters_clubs"
const val FBA_GROUP_BATCH_EVENT_SCREEN_GROUP_TRAINING_FILTERS_GOALS_TAG = "coursco_filters_goals"

// BUTTON CLICK
const val FBA_BOOK_GROUP = "book_group_training"
/**
 * Book and cancel differ only in their first word. FBA_BOOK_FREE and FBA_CANCEL_FREE further down
 * follow the same pattern with free_training in place of group_training.
 */
const val FBA_CANCEL_GROUP = "cancel_group_training"


// TRACKING EVENT
const val FBA_GROUP_EVENT_TRACKING_COURSCO_TAG = "navigation_coursco"
/**
 * These navigation_ values share their prefix with FBA_GROUP_EVENT_TRACKING_HOME_TAG and
 * FBA_GROUP_EVENT_TRACKING_COURSCO_TAG.
 */
const val FBA_GROUP_EVENT_TRACKING_PROFILE_TAG = "navigation_profile"
const val FBA_GROUP_EVENT_TRACKING_TRAINING_TAG = "navigation_training"
const val FBA_GROUP_EVENT_TRACKING_SHORTCUT_TAG = "navigation_shortcut"


// SCREEN
const val FBA_PROFILING_VIEW_EVENT_SCREEN_SPORTS_TAG = "profiling_sports"
/**
 * Each value here reappears in the FBA_PROFILING_*_VIEW group just below. Some also reappear in
 * the BATCH_EVENT tags; for example, "profiling_level" is held by
 * FBA_PROFILING_VIEW_EVENT_SCREEN_LEVEL_TAG, FBA_PROFILING_LEVEL_VIEW and
 * FBA_PROFILING_BATCH_EVENT_LEVEL_TAG.
 */
const val FBA_PROFILING_VIEW_EVENT_SCREEN_LEVEL_TAG = "profiling_level"
const val FBA_PROFILING_VIEW_EVENT_SCREEN_MOTIVATION_TAG = "profiling_motivations"
const val FBA_PROFILING_VIEW_EVENT_SCREEN_GOAL_TAG = "profiling_goals"
const val FBA_PROFILING_VIEW_EVENT_SCREEN_CLUBS_TAG = "profiling_clubs"
const val FBA_PROFILING_VIEW_EVENT_SCREEN_PLANNING_TAG = "profiling_planning"

// [START] PROFILING
const val FBA_PROFILING_SPORTS_VIEW = "profiling_sports"
/**
 * Duplicates the profiling_ screen values above one for one, so changing one copy leaves the other
 * unchanged.
 */
const val FBA_PROFILING_LEVEL_VIEW = "profiling_level"
const val FBA_PROFILING_MOTIVATION_VIEW = "profiling_motivations"
const val FBA_PROFILING_GOAL_VIEW = "profiling_goals"
const val FBA_PROFILING_CLUBS_VIEW = "profiling_clubs"
const val FBA_PROFILING_PLANNING_VIEW = "profiling_planning"
// [END] PROFILING


// Suggested training
const val FBA_HOME_GROUP_TRAINING_EVENT = "daily_group_training_home"

/**
 * The start and end values for the same home feature use different word order
 * ("start_suggested_training_home" and "end_suggested_training_home"), but both keep the _home
 * suffix.
 */
const val FBA_HOME_SUGGESTED_TRAINING_START_EVENT = "start_suggested_training_home"

/**
 * "training_end" puts the words in the opposite order from FBA_TRAINING_EVENT_END_TRAINING_TAG
 * ("end_training"), so the two are distinct strings.
 */
const val FBA_HOME_TRAINING_END_EVENT = "training_end"
const val FBA_HOME_SUGGESTED_TRAINING_END_EVENT = "end_suggested_training_home"

/**
 * This value is the only one in the profiling batch tags without the profiling_ prefix.
 */
const val FBA_PROFILING_BATCH_EVENT_SUGGESTED_TRAINING_TAG = "suggested_training_from_home"
const val FBA_PROFILING_BATCH_EVENT_NEWS_HOME_TAG = "news_home"


// Sport place
const val FBA_PROFILING_SPORT_PLACE_TAG = "user_sport_places"
/**
 * The user_ value names the stored property, and the profiling_ value equals
 * FBA_PROFILING_BATCH_EVENT_SPORT_PLACE_TAG a few lines below.
 */
const val FBA_PROFILING_SPORT_PLACE_VIEW = "profiling_sport_places"

// Levels
const val FBA_PROFILING_BATCH_EVENT_LEVEL_TAG = "profiling_level"
/**
 * The user_ keys here, at the goal, club, motivation, planning and sports groups are separate from
 * the profiling_ batch tags. Goal is the one exception to the plural form, as
 * "user_profiling_goal".
 */
const val FBA_PROFILING_LEVELS_TAG = "user_levels"

// Goal
const val FBA_PROFILING_BATCH_EVENT_GOAL_TAG = "profiling_goals"
const val FBA_PROFILING_GOAL_TAG = "user_profiling_goal"

// Clubs
const val FBA_PROFILING_CLUB_TAG = "user_clubs"

// Motivation
const val FBA_PROFILING_BATCH_EVENT_MOTIVATION_TAG = "profiling_motivations"
/**
 * The batch tag on the previous line equals FBA_PROFILING_MOTIVATION_VIEW, while this user_ key is
 * unique in the file.
 */
const val FBA_PROFILING_MOTIVATION_TAG = "user_motivations"


// Planning
const val FBA_PROFILING_AVAILABILITY_TAG = "user_availabilities"
const val FBA_PROFILING_FREQUENCY_TAG = "user_frequency"
/**
 * FBA_PROFILING_BATCH_EVENT_FREQUENCY_TAG and FBA_PROFILING_TRAINING_FREQUENCY_VIEW on the next
 * line hold the same string.
 */
const val FBA_PROFILING_BATCH_EVENT_FREQUENCY_TAG = "profiling_training_frequency"
const val FBA_PROFILING_TRAINING_FREQUENCY_VIEW = "profiling_training_frequency"

// Sports
const val FBA_PROFILING_BATCH_EVENT_SPORTS_TAG = "profiling_sports"
const val FBA_PROFILING_SPORTS_TAG = "user_sports"

// Sports place
const val FBA_PROFILING_BATCH_EVENT_SPORT_PLACE_TAG = "profiling_sport_places"

// Program
const val FBA_PROGRAM_BATCH = "program"
/**
 * Holds "program", the same string as FBA_PROGRAM_BATCH on the line above. The end tag after it is
 * "abandon_program".
 */
const val FBA_PROGRAM_BATCH_START = "program"
const val FBA_PROGRAM_BATCH_END = "abandon_program"
const val FBA_PROGRAM_BATCH_DETAIL = "program_detail"
/**
 * Only this value uses "filter" in the singular, so a prefix match on "programs_filters_" catches
 * four of the five filter values and misses this one.
 */
const val FBA_PROGRAM_BATCH_LOSE_WEIGHT = "programs_filter_weight"
const val FBA_PROGRAM_BATCH_MAINTAIN_SHAPE = "programs_filters_keep_health"
const val FBA_PROGRAM_BATCH_SULPT = "programs_filters_sulpt"
const val FBA_PROGRAM_BATCH_PHYSICAL_PREPARATION = "programs_filters_opt_prepa"
const val FBA_PROGRAM_BATCH_RECHARGE = "programs_filters_ressourcer"

// Menu

// Category
const val PROFILE_VALUE = "Mon profil"
/**
 * These labels are French with a capital first letter. "Paramètres" contains an accented
 * character, so it needs a Unicode-aware comparison if it is normalised.
 */
const val SETTINGS_VALUE = "Paramètres"
// Sub - Category
const val PROFILING_VALUE = "Profiling"

/**
 * SUB_CETEGORY_KEY holds the French key "sous_categorie", and the SUB_CETEGORY_*_VALUE constants
 * below are capitalised display labels for it.
 */
const val SUB_CETEGORY_KEY = "sous_categorie"

const val SUB_CETEGORY_TRAINIG_VALUE = "Trainings"

const val SUB_CETEGORY_PROGRAM_VALUE = "Programmes"

const val SUB_CETEGORY_MACHINE_VALUE = "Machines"
const val SUB_CETEGORY_EXERCISE_VALUE = "Exercices"
const val SUB_CETEGORY_GT_VALUE = "Group Trainings"
const val SUB_CETEGORY_EPISODE_VALUE = "Neoclass"

const val SUB_CETEGORY_FAVORITE_VALUE = "Favoris"
/**
 * The values here contain spaces and, in the profile ones, a " - " separator. For example, "Mon
 * compte - Planning" is PROFILE_KEY's text followed by " - Planning".
 */
const val VALUE_GROUP_TRAINING = "Group Training"
const val VALUE_FREE_TRAINING = "Free Training"
const val VALIDATION_BOOKING = "Validation"
const val CANCEL_BOOKING = "Annulation"
const val PROFILE_PLANNING_VALUE = "Mon compte - Planning"
const val PROFILE_FORMULE_VALUE = "Mon compte - Formule"
const val PROFILE_BADGE_VALUE = "Badge"
const val PROFILE_OPTION_VALUE = "Mon compte - Option"
const val VALUE_DUOPASS = "Duopass"
const val OFFER_VALUE = "Actualités"
const val PASS_VALUE = "Pass"

// TAG SOURCE
const val MENU_ADDITIONAL_VALUE = "Menu addi"
const val MENU_VALUE = "Menu Training"
/**
 * TAG_SOURCE, MENU_KEY, CETEGORY_KEY and PROFILE_KEY differ in case and language: "source" and
 * "categorie" are lowercase, while "Menu" and "Mon compte" are capitalised.
 */
const val TAG_SOURCE = "source"
const val MENU_KEY = "Menu"
const val CETEGORY_KEY = "categorie"
const val PROFILE_KEY = "Mon compte"
// CONTACT EVENT PROPERTY
const val CODE = "code"
/**
 * DURATIONS holds the singular string "duration", and CODE on the line above holds "code".
 */
const val DURATIONS = "duration"

// Parameters action
const val FBA_TRAINING_EVENT_PARAMETERS_TRAINING = "parameters"

/**
 * Event and screen parameters share the value "parameters".
 */
const val FBA_TRAINING_SCREEN_PARAMETERS_TRAINING = "parameters"

/**
 * Each time, place, body-zone, sport and goal option below has three values built the same way.
 * The first has a trainings_ prefix, the second a training_ prefix, and the third an end_training_
 * prefix, all on one shared suffix. For example, time_up_60mins gives "trainings_time_up_60mins",
 * "training_time_up_60mins" and "end_training_time_up_60mins".
 */
const val FBA_TRAINING_SCREENT_AT_60_TAG = "trainings_time_up_60mins"
const val FBA_TRAINING_EVENT_CLICK_60_TAG = "training_time_up_60mins"
const val FBA_TRAINING_EVENT_CLICK_60_END_TAG = "end_training_time_up_60mins"

const val FBA_TRAINING_SCREENT_AT_BTW_30_60_TAG = "trainings_time_30_60mins"
const val FBA_TRAINING_EVENT_CLICK_BTW_30_60_TAG = "training_time_30_60mins"
const val FBA_TRAINING_EVENT_CLICK_BTW_30_60_END_TAG = "end_training_time_30_60mins"

const val FBA_TRAINING_SCREENT_AT_BTW_15_30_TAG = "trainings_time_15_30mins"
const val FBA_TRAINING_EVENT_CLICK_BTW_15_30_TAG = "training_time_15_30mins"
const val FBA_TRAINING_EVENT_CLICK_BTW_15_30_END_TAG = "end_training_time_15_30mins"

const val FBA_TRAINING_SCREENT_AT_LESS_THAN_15_TAG = "trainings_time_less_15mins"
const val FBA_TRAINING_EVENT_CLICK_LESS_THAN_15_TAG = "training_time_less_15mins"
const val FBA_TRAINING_EVENT_CLICK_LESS_THAN_15_END_TAG = "end_training_time_less_15mins"

const val FBA_TRAINING_SCREENT_AT_CLUB_TAG = "trainings_in_club"
const val FBA_TRAINING_EVENT_CLICK_CLUB_TAG = "training_in_club"
const val FBA_TRAINING_EVENT_CLICK_CLUB_END_TAG = "end_training_in_club"

const val FBA_TRAINING_SCREENT_AT_OUTDOOR_TAG = "trainings_outdoor"
const val FBA_TRAINING_EVENT_CLICK_OUTDOOR_TAG = "training_outdoor"
const val FBA_TRAINING_EVENT_CLICK_OUTDOOR_END_TAG = "end_training_outdoor"

const val FBA_TRAINING_SCREENT_AT_HOME_TAG = "trainings_at_home"
const val FBA_TRAINING_EVENT_CLICK_HOME_TAG = "training_at_home"
const val FBA_TRAINING_EVENT_CLICK_HOME_END_TAG = "end_training_at_home"

/**
 * Fessiers keeps "bodyzone" in all three values, whereas from dos onward the second and third
 * values shorten it to "bz". For example, dos gives "trainings_bodyzone_dos", "training_bz_dos"
 * and "end_training_bz_dos".
 */
const val FBA_TRAINING_SCREENT_AT_FESSIERS_TAG = "trainings_bodyzone_fessiers"
const val FBA_TRAINING_EVENT_CLICK_FESSIERS_TAG = "training_bodyzone_fessiers"
const val FBA_TRAINING_EVENT_CLICK_FESSIERS_END_TAG = "end_training_bodyzone_fessiers"

const val FBA_TRAINING_SCREENT_AT_DOS_TAG = "trainings_bodyzone_dos"
const val FBA_TRAINING_EVENT_CLICK_DOS_TAG = "training_bz_dos"
const val FBA_TRAINING_EVENT_CLICK_DOS_END_TAG = "end_training_bz_dos"

const val FBA_TRAINING_SCREENT_AT_ABDOS_TAG = "trainings_bodyzone_abdos"
const val FBA_TRAINING_EVENT_CLICK_ABDOS_TAG = "training_bz_abdos"
const val FBA_TRAINING_EVENT_CLICK_ABDOS_END_TAG = "end_training_bz_abdos"

const val FBA_TRAINING_SCREENT_AT_FULL_BODY_TAG = "trainings_bodyzone_full_body"
const val FBA_TRAINING_EVENT_CLICK_FULL_BODY_TAG = "training_bz_full_body"
const val FBA_TRAINING_EVENT_CLICK_FULL_BODY_END_TAG = "end_training_bz_full_body"

const val FBA_TRAINING_SCREENT_AT_PECTORAUX_TAG = "trainings_bodyzone_pectoraux"
const val FBA_TRAINING_EVENT_CLICK_PECTORAUX_TAG = "training_bz_pectoraux"
const val FBA_TRAINING_EVENT_CLICK_PECTORAUX_END_TAG = "end_training_bz_pectoraux"

const val FBA_TRAINING_SCREENT_AT_BOTTOM_BODY_TAG = "trainings_bodyzone_bottom_body"
const val FBA_TRAINING_EVENT_CLICK_BOTTOM_BODY_TAG = "training_bz_bottom_body"
const val FBA_TRAINING_EVENT_CLICK_BOTTOM_BODY_END_TAG = "end_training_bz_bottom_body"

const val FBA_TRAINING_SCREENT_AT_UP_BODY_TAG = "trainings_bodyzone_up_body"
const val FBA_TRAINING_EVENT_CLICK_UP_BODY_TAG = "training_bz_up_body"
const val FBA_TRAINING_EVENT_CLICK_UP_BODY_END_TAG = "end_training_bz_up_body"

const val FBA_TRAINING_SCREENT_AT_QUADRICEPS_TAG = "trainings_bodyzone_quadriceps"
const val FBA_TRAINING_EVENT_CLICK_QUADRICEPS_TAG = "training_bz_quadriceps"
const val FBA_TRAINING_EVENT_CLICK_QUADRICEPS_END_TAG = "end_training_bz_quadriceps"

const val FBA_TRAINING_SCREENT_AT_ISCHIOS_TAG = "trainings_bodyzone_ischios"
const val FBA_TRAINING_EVENT_CLICK_ISCHIOS_TAG = "training_bz_ischios"
const val FBA_TRAINING_EVENT_CLICK_ISCHIOS_END_TAG = "end_training_bz_ischios"

const val FBA_TRAINING_SCREENT_AT_LOMBAIRES_TAG = "trainings_bodyzone_lombaires"
const val FBA_TRAINING_EVENT_CLICK_LOMBAIRES_TAG = "training_bz_lombaires"
const val FBA_TRAINING_EVENT_CLICK_LOMBAIRES_END_TAG = "end_training_bz_lombaires"

const val FBA_TRAINING_SCREENT_AT_BICEPS_TAG = "trainings_bodyzone_biceps"
const val FBA_TRAINING_EVENT_CLICK_BICEPS_TAG = "training_bz_biceps"
const val FBA_TRAINING_EVENT_CLICK_BICEPS_END_TAG = "end_training_bz_biceps"

const val FBA_TRAINING_SCREENT_AT_TRICEPS_TAG = "trainings_bodyzone_triceps"
const val FBA_TRAINING_EVENT_CLICK_TRICEPS_TAG = "training_bz_triceps"
const val FBA_TRAINING_EVENT_CLICK_TRICEPS_END_TAG = "end_training_bz_triceps"

const val FBA_TRAINING_SCREENT_AT_EPAULES_TAG = "trainings_bodyzone_epaules"
const val FBA_TRAINING_EVENT_CLICK_EPAULES_TAG = "training_bz_epaules"
const val FBA_TRAINING_EVENT_CLICK_EPAULES_END_TAG = "end_training_bz_epaules"

const val FBA_TRAINING_SCREENT_AT_MUSCULATION_TAG = "trainings_sport_musculation"
const val FBA_TRAINING_EVENT_CLICK_MUSCULATION_TAG = "training_sport_musculation"
const val FBA_TRAINING_EVENT_CLICK_MUSCULATION_END_TAG = "end_training_sport_musculation"

/**
 * These two machine values and FBA_TRAINING_EVENT_SCREEN_MACHINE_SPECIFIC_EXERCISE_TRAINING and
 * FBA_TRAINING_EVENT_VIEW_END_MACHINE_SPECIFIC_EXERCISE_TRAINING further down use the same words
 * in swapped order. For example, "specific_training_machine" pairs with
 * "end_specific_training_machine".
 */
const val FBA_TRAINING_EVENT_CLICK_MACHINE_SPECIFIC_EXERCISE_TRAINING = "specific_training_machine"
const val FBA_TRAINING_EVENT_CLICK_MACHINE_SPECIFIC_EXERCISE_END_TRAINING = "machine_spec_ex_end_training"

/**
 * The three functional-training values abbreviate differently: "funct_training",
 * "functional_training" and "funct_train". Because of this, one value cannot be derived from
 * another by swapping the prefix.
 */
const val FBA_TRAINING_SCREENT_AT_FUNCTIONAL_TRAINING_TAG = "trainings_sport_funct_training"
const val FBA_TRAINING_EVENT_CLICK_FUNCTIONAL_TRAINING_TAG = "training_sport_functional_training"
const val FBA_TRAINING_EVENT_CLICK_FUNCTIONAL_TRAINING_END_TAG = "end_training_sport_funct_train"

const val FBA_TRAINING_SCREENT_AT_RUNNING_TAG = "trainings_sport_running"
const val FBA_TRAINING_EVENT_CLICK_RUNNING_TAG = "training_sport_running"
const val FBA_TRAINING_EVENT_CLICK_RUNNING_END_TAG = "end_training_sport_running"

const val FBA_TRAINING_SCREENT_AT_CYCLING_TAG = "trainings_sport_cycling"
const val FBA_TRAINING_EVENT_CLICK_CYCLING_TAG = "training_sport_cycling"
const val FBA_TRAINING_EVENT_CLICK_CYCLING_END_TAG = "end_training_sport_cycling"

const val FBA_TRAINING_SCREENT_AT_YOGA_TAG = "trainings_sport_yoga"
const val FBA_TRAINING_EVENT_CLICK_YOGA_TAG = "training_sport_yoga"
const val FBA_TRAINING_EVENT_CLICK_YOGA_END_TAG = "end_training_sport_yoga"

const val FBA_TRAINING_SCREENT_AT_CAF_TAG = "trainings_sport_caf"
const val FBA_TRAINING_EVENT_CLICK_CAF_TAG = "training_sport_caf"
const val FBA_TRAINING_EVENT_CLICK_CAF_END_TAG = "end_training_sport_caf"

const val FBA_TRAINING_SCREENT_AT_SPORT_HIIT_TAG = "trainings_sport_hiit"
const val FBA_TRAINING_EVENT_CLICK_SPORT_HIIT_TAG = "training_sport_hiit"
const val FBA_TRAINING_EVENT_CLICK_SPORT_HIIT_END_TAG = "end_training_sport_hiit"

const val FBA_TRAINING_SCREENT_AT_KEEP_FIT_TAG = "trainings_goal_keep_fit"
const val FBA_TRAINING_EVENT_CLICK_KEEP_FIT_TAG = "training_goal_keep_fit"
const val FBA_TRAINING_EVENT_CLICK_KEEP_FIT_END_TAG = "end_training_goal_keep_fit"

/**
 * The goal values use the word "loose", and that spelling must be matched exactly wherever the
 * strings are compared.
 */
const val FBA_TRAINING_SCREENT_AT_WEIGHT_LOOSE_TAG = "trainings_goal_loose_weight"
const val FBA_TRAINING_EVENT_CLICK_WEIGHT_LOOSE_TAG = "training_goal_loose_weight"
const val FBA_TRAINING_EVENT_CLICK_WEIGHT_LOOSE_END_TAG = "end_training_goal_loose_weight"

const val FBA_TRAINING_SCREENT_AT_SCULPT_BODY_TAG = "trainings_goal_sculpt_body"
const val FBA_TRAINING_EVENT_CLICK_SCULPT_BODY_TAG = "training_goal_sculpt_body"
const val FBA_TRAINING_EVENT_CLICK_SCULPT_BODY_END_TAG = "end_training_goal_sculpt_body"

const val FBA_TRAINING_SCREENT_AT_OPTIMIZATION_TAG = "trainings_goal_opti_prep"
const val FBA_TRAINING_EVENT_CLICK_OPTIMIZATION_TAG = "training_goal_opti_prep"
const val FBA_TRAINING_EVENT_CLICK_OPTIMIZATION_END_TAG = "end_training_goal_opti_prep"

// EXERCICE EVENT NAMES
const val FBA_TRAINING_EVENT_EXERCISE_LIST = "exercices_search"
/**
 * Same string as FBA_TRAINING_EVENT_SCREEN_EXERCISE_DETAIL further down.
 */
const val FBA_TRAINING_EVENT_EXERCISE_DETAIL = "exercice"

const val FBA_TRAINING_EVENT_EXERCISE_FILTER = "exercices_filters"

/**
 * "training" and "trainings" differ only by a trailing s, so a prefix match on "training" also
 * catches the plural and every training_ value.
 */
const val FBA_TRAINING_SCREEN_TRACKING_TAG = "training"
const val FBA_TRAINING_EVENT_TAG = "trainings"
const val FBA_TRAINING_EVENT_FILTER_TAG = "trainings_filters"

/**
 * These event filter values equal the FBA_TRAINING_SCREEN_FILTER_* values further down, except for
 * specialities. That one is "trainings_filters_specialities" here and "filters_specialities" in
 * the screen group.
 */
const val FBA_TRAINING_EVENT_FILTER_TIME_TAG = "trainings_filters_time"
const val FBA_TRAINING_EVENT_FILTER_SPORT_PLACE_TAG = "trainings_filters_sport_places"
const val FBA_TRAINING_EVENT_FILTER_DISCIPLINE_TAG = "trainings_filters_disciplines"
const val FBA_TRAINING_EVENT_FILTER_LEVEL_TAG = "trainings_filters_level"
const val FBA_TRAINING_EVENT_FILTER_GOALS_TAG = "trainings_filters_goals"
const val FBA_TRAINING_EVENT_FILTER_BODY_TAG = "trainings_filters_body_zones"
const val FBA_TRAINING_EVENT_FILTER_SPECIALITIES_TAG = "trainings_filters_specialities"
const val FBA_TRAINING_EVENT_RECAP_TAG = "training_recap"


/**
 * Same string as FBA_TRAINING_EVENT_SCREEN_MACHINE_FILTER further down.
 */
const val FBA_TRAINING_EVENT_MACHINE_FILTER = "machines_filters"
const val FBA_TRAINING_EVENT_MACHINE = "machines_search"
const val FBA_TRAINING_EVENT_SCREEN_MACHINE_SPECIFIC_EXERCISE_TRAINING = "machine_spec_ex_training"
const val FBA_TRAINING_EVENT_SCREEN_MACHINE_SPECIFIC_EXERCISE = "machine_specific_exercice"
const val FBA_TRAINING_EVENT_VIEW_END_MACHINE_SPECIFIC_EXERCISE_TRAINING = "end_specific_training_machine"

const val FBA_TRAINING_EVENT_EPISOD_TAG = "training_episod"
const val FBA_TRAINING_EVENT_TRAININGS_TAG = "training_trainings"
const val FBA_SUGGESTED_TRAINING_EVENT_TRAININGS_TAG = "suggested_training_trainings"
const val FBA_END_SUGGESTED_TRAINING_EVENT_TRAININGS_TAG = "end_suggest_training_trainings"
const val FBA_TRAINING_EVENT_MACHINES_GUIDE_TAG = "training_machines_guide"
const val FBA_TRAINING_EVENT_MACHINES_SCAN_TAG = "training_machines_scan"
const val FBA_TRAINING_EVENT_MACHINE_TAG = "training_machines"
const val FBA_TRAINING_EVENT_EXERCICES_TAG = "training_exercices"
const val FBA_TRAINING_EVENT_START_TRAINING_TAG = "start_training"
const val FBA_TRAINING_EVENT_END_TRAINING_TAG = "end_training"
const val FBA_TRAINING_EVENT_LEAVE_TRAINING_TAG = "leave_training"

const val FBA_TRAINING_EVENT_SCREEN_MACHINE = "machines"
const val FBA_TRAINING_EVENT_SCREEN_MACHINE_DETAIL = "machine"
const val FBA_TRAINING_EVENT_SCREEN_MACHINE_DETAIL_FROM_SCAN = "machine_scan"

const val FBA_TRAINING_EVENT_SCREEN_MACHINE_SCAN = "machine_training_machines_scan"
const val FBA_TRAINING_EVENT_SCREEN_MACHINE_SHORT_CUT_SCAN = "machine_shortcut_machines_scan"

const val FBA_TRAINING_EVENT_SHORTCUT_MACHINE_TRAINING = "shortcuts_nav_scan_machines"

const val FBA_TRAINING_EVENT_SCREEN_EXERCISE_LIST = "exercices"
const val FBA_TRAINING_EVENT_SCREEN_MACHINE_FILTER = "machines_filters"

/**
 * Each filter here is declared twice, once with SCREEN in the name and once without, and both
 * copies hold the same string.
 */
const val FBA_TRAINING_EVENT_SCREEN_MACHINE_FILTER_LEVEL = "machines_filters_level"
const val FBA_TRAINING_EVENT_MACHINE_FILTER_LEVEL = "machines_filters_level"

const val FBA_TRAINING_EVENT_SCREEN_MACHINE_FILTER_CLUBS = "machines_filters_clubs"
const val FBA_TRAINING_EVENT_MACHINE_FILTER_CLUBS = "machines_filters_clubs"

const val FBA_TRAINING_EVENT_SCREEN_MACHINE_FILTER_SPORT = "machines_filters_disciplines"
const val FBA_TRAINING_EVENT_MACHINE_FILTER_SPORT = "machines_filters_disciplines"

const val FBA_TRAINING_EVENT_SCREEN_MACHINE_FILTER_BODY_ZONE = "machines_filters_body_zones"
const val FBA_TRAINING_EVENT_MACHINE_FILTER_BODY_ZONE = "machines_filters_body_zones"

const val FBA_TRAINING_EVENT_SCREEN_MACHINE_FILTER_GOAL = "machines_filters_goals"
const val FBA_TRAINING_EVENT_MACHINE_FILTER_GOAL = "machines_filters_goals"

const val FBA_TRAINING_EVENT_SCREEN_EXERCISE_DETAIL = "exercice"
const val FBA_TRAINING_EVENT_SCREEN_EXERCISE_DETAIL_SUGGESTED_TRAINING = "training_specific_exercice"
const val FBA_TRAINING_EVENT_SCREEN_EXERCISE_DETAIL_END_TRAINING = "end_specific_exercice"

// Exercise Filter
const val FBA_TRAINING_EVENT_EXERCISE_FILTER_LEVEL = "exercices_filters_level"
/**
 * The matching screen values further down are identical except for body zone. There the screen
 * value ends in "body_zoness", which makes it a different string from this event's "body_zones".
 */
const val FBA_TRAINING_EVENT_EXERCISE_FILTER_SPORT = "exercices_filters_disciplines"
const val FBA_TRAINING_EVENT_EXERCISE_FILTER_BODY_ZONE = "exercices_filters_body_zones"
const val FBA_TRAINING_EVENT_EXERCISE_FILTER_GOAL = "exercices_filters_goals"
const val FBA_TRAINING_EVENT_EXERCISE_FILTER_CLUBS = "exercices_filters_clubs"
const val FBA_TRAINING_EVENT_EXERCISE_FILTER_MACHINE = "exercices_filters_machines"


//CATEGORY

const val FBA_TRAINING_SCREEN_FILTER_TAG = "trainings_filters"
const val FBA_TRAINING_SCREEN_FILTER_TIME_TAG = "trainings_filters_time"
const val FBA_TRAINING_SCREEN_FILTER_SPORT_PLACE_TAG = "trainings_filters_sport_places"
const val FBA_TRAINING_SCREEN_FILTER_DISCIPLINE_TAG = "trainings_filters_disciplines"
const val FBA_TRAINING_SCREEN_FILTER_LEVEL_TAG = "trainings_filters_level"
const val FBA_TRAINING_SCREEN_FILTER_GOALS_TAG = "trainings_filters_goals"
const val FBA_TRAINING_SCREEN_FILTER_BODY_TAG = "trainings_filters_body_zones"
const val FBA_TRAINING_SCREEN_FILTER_SPECIALITIES_TAG = "filters_specialities"

// Parameter Action
const val FBA_TRAINING_EVENT_PROFILE_PLANNING = "profile_planning"
/**
 * The values split by prefix into parameters_ and profile_, and
 * FBA_TRAINING_EVENT_PASS_NEONESS_TRAINING carries neither.
 */
const val FBA_TRAINING_EVENT_PARAMETERS_LEGAL_TRAINING = "parameters_legal"
const val FBA_TRAINING_EVENT_PARAMETERS_DECONNEXION_TRAINING = "parameters_deconnexion"
const val FBA_TRAINING_EVENT_PROFILE_GENENRAL_TRAINING = "profile_general"
const val FBA_TRAINING_EVENT_PROFILE_FORMULA_TRAINING = "profile_formule"
const val FBA_TRAINING_EVENT_PROFILE_OPTION_TO_BUY_TRAINING = "profile_option_to_buy"
const val FBA_TRAINING_EVENT_PROFILE_PASS_NEONESS_TRAINING = "profile_pass_neoness"
const val FBA_TRAINING_EVENT_PARAMETERS_NOTIFICATIONS_TRAINING = "parameters_notifications"
const val FBA_TRAINING_EVENT_PARAMETERS_PROFILING_TRAINING = "parameters_profiling"
const val FBA_TRAINING_EVENT_PARAMETERS_CONFIDENTIALITY_TRAINING = "parameters_confidentiality"
const val FBA_TRAINING_EVENT_PARAMETERS_INFOS_TRAINING = "parameters_infos"
const val FBA_TRAINING_EVENT_PROFILE_HELP_CENTER_TRAINING = "profile_helpcenter"
const val FBA_TRAINING_EVENT_PROFILE_PHOTO_MODIFY_TRAINING = "profile_photo_modify"
const val FBA_TRAINING_EVENT_PROFILE_BILLING_TRAINING = "profile_billing"
const val FBA_TRAINING_EVENT_PARAMETERS_HELP_CENTER_TRAINING = "parameters_helpcenter"
const val FBA_TRAINING_EVENT_PARAMETERS_IDEAS_TRAINING = "parameters_ideas"
const val FBA_TRAINING_EVENT_PASS_NEONESS_TRAINING = "pass_neoness"

const val FBA_TRAINING_EVENT_SHORTCUT_SEARCH_TRAINING = "shortcuts_nav_trainings_search"
const val FBA_TRAINING_EVENT_SHORTCUT_NEONESS_TRAINING = "shortcuts_nav_pass_neoness"
/**
 * "shortcuts_nav" is the bare prefix of the two values above and of
 * FBA_TRAINING_EVENT_SHORTCUT_MACHINE_TRAINING, so a prefix match on it catches all four.
 */
const val FBA_TRAINING_EVENT_SHORTCUT_NAV_TRAINING = "shortcuts_nav"


/**
 * These values equal the FBA_TRAINING_SCREENT_AT_* values for every option except two groups. The
 * dos to epaules body zones use "trainings_bz_" here instead of "trainings_bodyzone_". Functional
 * training is "training_sport_funct_training" here, without the s.
 */
const val FBA_TRAINING_EVENT_AT_60_TAG = "trainings_time_up_60mins"
const val FBA_TRAINING_EVENT_AT_BTW_30_60_TAG = "trainings_time_30_60mins"
const val FBA_TRAINING_EVENT_AT_BTW_15_30_TAG = "trainings_time_15_30mins"
const val FBA_TRAINING_EVENT_AT_LESS_THAN_15_TAG = "trainings_time_less_15mins"
const val FBA_TRAINING_EVENT_AT_CLUB_TAG = "trainings_in_club"
const val FBA_TRAINING_EVENT_AT_OUTDOOR_TAG = "trainings_outdoor"
const val FBA_TRAINING_EVENT_AT_HOME_TAG = "trainings_at_home"
const val FBA_TRAINING_EVENT_AT_FESSIERS_TAG = "trainings_bodyzone_fessiers"
const val FBA_TRAINING_EVENT_AT_DOS_TAG = "trainings_bz_dos"
const val FBA_TRAINING_EVENT_AT_ABDOS_TAG = "trainings_bz_abdos"
const val FBA_TRAINING_EVENT_AT_FULL_BODY_TAG = "trainings_bz_full_body"
const val FBA_TRAINING_EVENT_AT_PECTORAUX_TAG = "trainings_bz_pectoraux"
const val FBA_TRAINING_EVENT_AT_BOTTOM_BODY_TAG = "trainings_bz_bottom_body"
const val FBA_TRAINING_EVENT_AT_UP_BODY_TAG = "trainings_bz_up_body"
const val FBA_TRAINING_EVENT_AT_QUADRICEPS_TAG = "trainings_bz_quadriceps"
const val FBA_TRAINING_EVENT_AT_ISCHIOS_TAG = "trainings_bz_ischios"
const val FBA_TRAINING_EVENT_AT_LOMBAIRES_TAG = "trainings_bz_lombaires"
const val FBA_TRAINING_EVENT_AT_BICEPS_TAG = "trainings_bz_biceps"
const val FBA_TRAINING_EVENT_AT_TRICEPS_TAG = "trainings_bz_triceps"
const val FBA_TRAINING_EVENT_AT_EPAULES_TAG = "trainings_bz_epaules"
const val FBA_TRAINING_EVENT_AT_MUSCULATION_TAG = "trainings_sport_musculation"
const val FBA_TRAINING_EVENT_AT_FUNCTIONAL_TRAINING_TAG = "training_sport_funct_training"
const val FBA_TRAINING_EVENT_AT_RUNNING_TAG = "trainings_sport_running"
const val FBA_TRAINING_EVENT_AT_CYCLING_TAG = "trainings_sport_cycling"
const val FBA_TRAINING_EVENT_AT_YOGA_TAG = "trainings_sport_yoga"
const val FBA_TRAINING_EVENT_AT_CAF_TAG = "trainings_sport_caf"
const val FBA_TRAINING_EVENT_AT_SPORT_HIIT_TAG = "trainings_sport_hiit"
const val FBA_TRAINING_EVENT_AT_KEEP_FIT_TAG = "trainings_goal_keep_fit"
const val FBA_TRAINING_EVENT_AT_WEIGHT_LOOSE_TAG = "trainings_goal_loose_weight"
const val FBA_TRAINING_EVENT_AT_OPTIMIZATION_TAG = "trainings_goal_opti_prep"
const val FBA_TRAINING_EVENT_AT_SCULPT_BODY_TAG = "trainings_goal_sculpt_body"

// EXERCICE SCREEN EVENT NAMES
const val FBA_TRAINING_EVENT_SCREEN_EXERCISE_FILTER = "exercices_filters"
const val FBA_TRAINING_EVENT_SCREEN_EXERCISE_FILTER_LEVEL = "exercices_filters_level"
const val FBA_TRAINING_EVENT_SCREEN_EXERCISE_FILTER_SPORT = "exercices_filters_disciplines"
const val FBA_TRAINING_EVENT_SCREEN_EXERCISE_FILTER_BODY_ZONE = "exercices_filters_body_zoness"
const val FBA_TRAINING_EVENT_SCREEN_EXERCISE_FILTER_GOAL = "exercices_filters_goals"
const val FBA_TRAINING_EVENT_SCREEN_EXERCISE_FILTER_CLUBS = "exercices_filters_clubs"
const val FBA_TRAINING_EVENT_SCREEN_EXERCISE_FILTER_MACHINE = "exercices_filters_machines"

// Parameter Screen
const val FBA_TRAINING_SCREEN_PROFILE_PLANNING = "profile_planning"
/**
 * These three values, and FBA_TRAINING_SCREEN_PASS_NEONESS_TRAINING, equal the event constants
 * FBA_TRAINING_EVENT_PROFILE_PLANNING, _PROFILE_GENENRAL_TRAINING, _PROFILE_FORMULA_TRAINING and
 * _PASS_NEONESS_TRAINING.
 */
const val FBA_TRAINING_SCREEN_PROFILE_TRAINING = "profile_general"
const val FBA_TRAINING_SCREEN_FORMULA_TRAINING = "profile_formule"

const val FBA_TRAINING_SCREEN_PASS_NEONESS_TRAINING = "pass_neoness"


// MARK: - PROGRAM

// Screen
const val FBA_PROGRAM_LOSE_WEIGHT = "screen_programs_filters_perdre_du_poids"
/**
 * This value contains a non-ASCII é, unlike the other program filter values. These French screen
 * values do not match the English-style programs_filters_ values used by the FBA_PROGRAM_BATCH_*
 * constants.
 */
const val FBA_PROGRAM_MAINTAIN_SHAPE = "screen_programs_filters_entretenir_forme_santé"
const val FBA_PROGRAM_SULPT = "screen_programs_filters_me_sculpter"
const val FBA_PROGRAM_PHYSICAL_PREPARATION = "screen_programs_filters_optimiser_prepa"
const val FBA_PROGRAM_RECHARGE = "screen_programs_filters_me_ressourcer"

// Action

const val FBA_START_PROGRAM = "start_program"
const val FBA_WATCH_EPISODE = "watch_episode"
const val FBA_ADD_PROGRAM_FAVORITE = "click_program_favorite"
const val FBA_OMG_PROGRAM_START = "click_program_OMG_start"
const val FBA_PROGRAM_START = "click_start_program"
const val FBA_PROGRAM_END = "click_abandon_program"

const val FBA_CANCEL_PROGRAM = "cancel_program"
const val FBA_RESET_PROGRAM = "reset_program"


// Tracking Add
const val CLICK = "click"

// Satisfaction
const val FBA_UN_SATISFACTION_BATCH = "store_ranking_unsatisfied"
/**
 * FBA_SATISFACTION_BATCH and FBA_SATISFACTION_BATCH_FIRST both hold "store_ranking_satisfied". The
 * non-batch values add a click_ prefix, except FBA_SATISFACTION_FIRST, which is
 * "screen_store_ranking".
 */
const val FBA_SATISFACTION_BATCH = "store_ranking_satisfied"
const val FBA_SATISFACTION_BATCH_NOT_YET = "store_ranking_undecided"
const val FBA_SATISFACTION_BATCH_FIRST = "store_ranking_satisfied"

const val FBA_UN_SATISFACTION = "click_store_ranking_unsatisfied"
const val FBA_SATISFACTION = "click_store_ranking_satisfied"
const val FBA_SATISFACTION_NOT_YET = "click_store_ranking_undecided"
const val FBA_SATISFACTION_FIRST = "screen_store_ranking"

// Group Training
const val FBA_BOOK_FREE = "book_free_training"
const val FBA_CANCEL_FREE = "cancel_free_training"

/**
 * Shares the _episod suffix with FBA_TRAINING_EVENT_EPISOD_TAG ("training_episod") and differs
 * only in the first word.
 */
const val FBA_WEBSITE_EVENT_EPISOD_TAG = "website_episod"

/**
 * Uses the singular "scan_machine", which is distinct from the "machines_scan" and "machine_scan"
 * forms used elsewhere.
 */
const val FBA_SCAN_MACHINE = "scan_machine"

// Finish training
const val FBA_FINISH_TRAINING = "finish_training"

// FAVOURITES
const val FBA_FAVORITE = "screen_favorites"

// MACHINE FAVOURITE

// Show machine
const val FBA_SHOW_MACHINE = "show_machine"

// Machine add
const val FBA_ADD_MACHINE_FAVORITE = "add_machines_favorite"

// EXERCICE FAVOURITE
// Add exercice
const val FBA_ADD_EXERCISE_FAVORITE = "add_exercise_favorite"
// Show exercice
const val FBA_SHOW_EXERCISE = "show_exercise"

// Add Training
const val FBA_ADD_TRAINING_FAVORITE = "add_training_favorite"
