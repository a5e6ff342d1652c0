package fr.elnobex.neoness.data.utility

/**
 * A value delivered once: the first reader gets it through getContentIfNotHandled(), later ones
 * get null; peekContent() reads it whatever happened before.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) null else content.also { hasBeenHandled = true }

    fun peekContent(): T = content
}
