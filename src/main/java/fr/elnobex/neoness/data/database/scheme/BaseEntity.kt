/*
 * Abstract base that gives each subclass a mutable roomId, starting at zero.
 */
package fr.elnobex.neoness.data.database.scheme

abstract class BaseEntity {
    var roomId: Int = 0
}
