/*
 * Maps each customer status to the lowercase string that stands for it.
 */
package fr.elnobex.neoness.data.model

enum class UserStatus(val status: String) {
    Customer("customer"),
    OldCustomer("old_customer"),
    Prospect("prospect")
}
