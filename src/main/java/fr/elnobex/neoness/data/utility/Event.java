/*
 * Pairs an immutable payload with a handled flag that only ever turns on; delivering the same
 * payload again needs a new Event.
 */
package fr.elnobex.neoness.data.utility;

/**
 * A value delivered once: the first reader gets it through getContentIfNotHandled(), later ones
 * get null; peekContent() reads it whatever happened before. Written in Java so that Kotlin
 * callers may read it both as contentIfNotHandled and as getContentIfNotHandled().
 */
public class Event<T> {

    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * synchronized so that two threads cannot both pass the check before either one sets the flag.
     */
    public synchronized T getContentIfNotHandled() {
        if (hasBeenHandled) return null;
        hasBeenHandled = true;
        return content;
    }

    public T peekContent() {
        return content;
    }
}
