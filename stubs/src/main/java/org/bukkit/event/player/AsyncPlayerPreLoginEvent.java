// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired before a connecting player exists; the host refuses the login when the result is not ALLOWED. */
public class AsyncPlayerPreLoginEvent extends Event {
    private final String name;
    private final UUID uniqueId;
    private Result result = Result.ALLOWED;
    private String message = "";

    public AsyncPlayerPreLoginEvent(String name, UUID uniqueId) {
        super(true);
        this.name = name;
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public Result getLoginResult() {
        return result;
    }

    public String getKickMessage() {
        return message;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public enum Result {
        ALLOWED,
        KICK_OTHER
    }
}
