package me.nordavio.discordsynthesis.core.api.events;

/**
 * Base class for Discord-related events
 */
public abstract class DiscordEvent extends Event {
    // Base class for Discord events
}
