/*
 * Observer that is also its own LifecycleOwner: it starts resumed so LiveData delivers to it, and
 * after handling the first value it moves to destroyed, which makes LiveData detach it.
 */
package fr.elnobex.neoness.app.view.extension

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer

class OneTimeObserver<T>(private val handler: (T) -> Unit) : Observer<T>, LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)

    init {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    override val lifecycle = lifecycleRegistry

    override fun onChanged(t: T) {
        handler(t)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }
}
