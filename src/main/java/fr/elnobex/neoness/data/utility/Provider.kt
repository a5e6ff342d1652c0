/*
 * Lazily creates one shared instance using double-checked locking. A non-null override takes
 * precedence, and arguments only matter on the first creation.
 */
package fr.elnobex.neoness.data.utility

abstract class Provider<T> {

    var override: T? = null

    @Volatile
    private var instance: T? = null

    protected abstract fun create(args: Array<out Any?>): T

    operator fun get(vararg args: Any): T =
        override
            ?: instance
            ?: synchronized(this) { instance ?: create(args).also { instance = it } }
}
