// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

import org.bukkit.event.HandlerList;

/** Fired when a player leaves. */
public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player who) {
        super(who);
    }

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
