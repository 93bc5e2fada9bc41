package me.nordavio.discordsynthesis.core.api.events;

/**
 * Base class for all DiscordSynthesis events
 */
public abstract class Event {
    /**
     * Set once at construction, so it records creation time rather than dispatch time.
     */
    private final long timestamp;

    public Event() {
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * Get the timestamp when this event was created
     *
     * @return timestamp in milliseconds
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Get the name of this event
     *
     * @return event name
     */
    public String getEventName() {
        // Uses the simple class name, so two event classes with the same name in different
        // packages report the same name.
        return getClass().getSimpleName();
    }
}
