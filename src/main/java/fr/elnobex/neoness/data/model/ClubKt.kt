/*
 * Extension functions that format a Club's address text and map lists of clubs to database
 * entities, one entity per club in the same order. The JvmName annotation sets the JVM class name
 * that holds these top-level functions to ClubKt.
 */
@file:JvmName("ClubKt")

package fr.elnobex.neoness.data.model

import fr.elnobex.neoness.data.database.scheme.ClubEntity
import fr.elnobex.neoness.data.database.scheme.OfflineClubEntity
import fr.elnobex.neoness.data.database.scheme.OfflineMachineClubEntity
import fr.elnobex.neoness.data.database.scheme.UserClubEntity

/**
 * Street address goes on the first line, then zip code and city separated by one space.
 */
fun Club.formatAddress() : String {
    return "$address\n$zipCode $city"
}

/**
 * Single-line label of name and zip code, without street or city.
 */
fun Club.formatClubAddress() : String {
    return "$name $zipCode"
}

/**
 * Each club is wrapped with the same userId. The Int main flag becomes a Boolean, with nonzero
 * meaning true, as in Club.Converter.serialize. shouldTransition is not carried over.
 */
fun List<Club>.toUserClubEntity(userId: Int): List<UserClubEntity> {
    return map { club ->
        UserClubEntity(
            userId = userId,
            club = ClubEntity(
                id = club.id,
                name = club.name,
                address = club.address,
                city = club.city,
                zipCode = club.zipCode,
                isMain = club.isMainClub != 0
            )
        )
    }
}
/**
 * Unlike the other two mappings, isMain is copied as the raw Int and no owner id is attached.
 */
fun List<Club>.toOfflineClubEntity(): List<OfflineClubEntity> {
    return map { club ->
        OfflineClubEntity(
            id = club.id,
            name = club.name,
            address = club.address,
            city = club.city,
            zipCode = club.zipCode,
            isMain = club.isMainClub
        )
    }
}
/**
 * Uses the same ClubEntity mapping as toUserClubEntity, but tags each entity with machineId
 * instead of a user id. An empty list gives an empty list.
 */
fun List<Club>.toOfflineMachineClubEntity(machineId: Int): List<OfflineMachineClubEntity> {
    return map { club ->
        OfflineMachineClubEntity(
            machineId = machineId,
            machineClub = ClubEntity(
                id = club.id,
                name = club.name,
                address = club.address,
                city = club.city,
                zipCode = club.zipCode,
                isMain = club.isMainClub != 0
            )
        )
    }
}
