/*
 * Gathers one user entity with its club, sport, profiling goal, training place, motivation and
 * subscription option lists; every field is mutable, nullable and starts as null.
 */
package fr.elnobex.neoness.data.database.scheme

data class NeonessUser(
    var user: UserEntity? = null,
    var clubs: List<UserClubEntity>? = null,
    var sports: List<UserSportEntity>? = null,
    var profilingGoals: List<UserProfilingGoalEntity>? = null,
    var trainingPlaces: List<UserTrainingPlaceEntity>? = null,
    var motivations: List<UserMotivationEntity>? = null,
    var subscriptionOptions: List<UserSubscriptionOptionEntity>? = null
)
