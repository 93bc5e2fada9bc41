// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/** Fired while a player logs in; the host refuses the login when the result is not ALLOWED. */
public class PlayerLoginEvent extends PlayerEvent {
    private Result result;
    private String message = "";

    public PlayerLoginEvent(Player who) {
        this(who, Result.ALLOWED, "");
    }

    public PlayerLoginEvent(Player who, Result result, String message) {
        super(who);
        this.result = result;
        this.message = message;
    }

    public Result getResult() {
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
        KICK_BANNED,
        KICK_OTHER
    }
}
