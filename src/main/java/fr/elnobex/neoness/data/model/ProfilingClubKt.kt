/*
 * Extension helpers that format a club's address for display and turn stored user-club rows into
 * plain club entities.
 */
@file:JvmName("ProfilingClubKt")

package fr.elnobex.neoness.data.model

import fr.elnobex.neoness.data.database.scheme.ClubEntity
import fr.elnobex.neoness.data.database.scheme.UserClubEntity

/**
 * Puts the street on one line and the zip code and city on the next. A null part prints as the
 * text "null".
 */
fun ProfilingClub.formatAddress() = "$address\n$zipCode $city"
fun ProfilingClub.formatClubAddress() = "$name $zipCode"

fun List<UserClubEntity>.toClubEntity(): List<ClubEntity> =
    map { ClubEntity(it.club.id, it.club.name, it.club.address, it.club.city, it.club.zipCode, it.club.isMain) }
