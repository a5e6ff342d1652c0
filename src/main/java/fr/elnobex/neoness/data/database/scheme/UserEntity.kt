/*
 * Holds a user's profile as a mutable database record, built from the domain User model by a
 * secondary constructor. The constructor copies fields one to one and renames a few: landLine
 * becomes landline, numberOfTrainingsPerWeek becomes numberOfTrainings, and customerStatus becomes
 * userStatus. It turns the sync flag into an Int through booleanToInt and rebuilds the
 * subscription so that it carries the user's customer number.
 */
package fr.elnobex.neoness.data.database.scheme

import fr.elnobex.neoness.app.view.extension.booleanToInt
import fr.elnobex.neoness.data.model.Address
import fr.elnobex.neoness.data.model.ProfilingLevel
import fr.elnobex.neoness.data.model.Subscription
import fr.elnobex.neoness.data.model.User

/**
 * Only id, the two contact ids and email are non-null, so every source must supply them; all other
 * fields may be null.
 */
data class UserEntity(
    var id: Int,
    var neonessContactId: Int,
    var neonessContactUserId: Int,
    var customerNumber: Int?,
    var firstName: String?,
    var lastName: String?,
    var email: String,
    var birthDate: String?,
    var landline: String?,
    var mobile: String?,
    var gender: String?,
    var hashId: String?,
    var numberOfTrainings: Int?,
    var barCodeNumber: String?,
    var avatar: String?,
    val address: Address?,
    val level: ProfilingLevel?,
    var schedule: Long?,
    var subscription: Subscription?,
    var isNotificationEnabled: Int?,
    val canBookGroupCourses: Boolean?,
    val isCustomer: Boolean?,
    val isCovid19: Boolean?,
    val isSyncEnabled: Int?,
    val userStatus: String?,
    val hasCustomisedProgramsAccess: Boolean?,
    val hasFreeTraining: Boolean?
) {
    /**
     * Maps a User to this record: a null subscription stays null, and any other subscription is
     * replaced by a new Subscription instance.
     */
    constructor(user: User) : this(
        id = user.id,
        neonessContactId = user.neonessContactId,
        neonessContactUserId = user.neonessContactUserId,
        customerNumber = user.customerNumber,
        firstName = user.firstName,
        lastName = user.lastName,
        email = user.email,
        birthDate = user.birthDate,
        landline = user.landLine,
        mobile = user.mobile,
        gender = user.gender,
        hashId = user.hashId,
        numberOfTrainings = user.numberOfTrainingsPerWeek,
        barCodeNumber = user.barCodeNumber,
        avatar = user.avatar,
        address = user.address,
        level = user.level,
        schedule = user.schedule,
        // The subscription copy is tied to the user's customer number
        subscription = user.subscription?.let {
            // Keeps the id, name, validity dates and price, but sets the last argument from
            // user.customerNumber, so a user without a customer number gets a subscription holding
            // null there.
            Subscription(
                it.id,
                it.name,
                it.validFrom,
                it.validThrough,
                it.price,
                user.customerNumber
            )
        },
        isNotificationEnabled = user.isNotificationEnabled,
        canBookGroupCourses = user.canBookGroupCourses,
        isCustomer = user.isCustomer,
        isCovid19 = user.isCovid19,
        isSyncEnabled = user.isSyncEnabled.booleanToInt(),
        userStatus = user.customerStatus,
        hasCustomisedProgramsAccess = user.hasCustomisedProgramsAccess,
        hasFreeTraining = user.hasFreeTraining
    )
}
