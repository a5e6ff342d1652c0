/*
 * Progress of a network operation, carried by each NetworkEvent.
 */
package fr.elnobex.neoness.data.network.common

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED,
}
