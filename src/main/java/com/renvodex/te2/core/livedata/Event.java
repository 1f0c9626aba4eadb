/*
 * Lets a LiveData value be consumed once. getContentIfNotHandled hands out the content on its
 * first call and sets hasBeenHandled, so later calls get null, while peekContent reads the content
 * without consuming it.
 */
package com.renvodex.te2.core.livedata;

/**
 * Wraps a value posted through LiveData that should be acted on once, such as a navigation or a
 * message.
 */
public class Event<T> {

    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * Returns the content and marks it handled; null once it has been handled.
     */
    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        // Set before returning, so a second call returns null even when content itself was null.
        hasBeenHandled = true;
        return content;
    }

    /**
     * Returns the content whether or not it has been handled.
     */
    public T peekContent() {
        return content;
    }

    public boolean getHasBeenHandled() {
        return hasBeenHandled;
    }
}
