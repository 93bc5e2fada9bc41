// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.event;

/**
 * Base of all events. Every concrete event class declares a static {@code getHandlerList()} and
 * returns the same list from {@link #getHandlers()}; the host registers listeners there.
 */
public abstract class Event {
    private final boolean async;

    protected Event() {
        this(false);
    }

    protected Event(boolean isAsync) {
        this.async = isAsync;
    }

    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public final boolean isAsynchronous() {
        return async;
    }
}
