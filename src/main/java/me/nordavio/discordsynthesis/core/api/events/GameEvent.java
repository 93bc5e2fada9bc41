package me.nordavio.discordsynthesis.core.api.events;

/**
 * Base class for Minecraft game-related events
 */
public abstract class GameEvent extends Event {
    // Base class for game events
}
