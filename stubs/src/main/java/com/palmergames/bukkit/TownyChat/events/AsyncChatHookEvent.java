// Stand-in for the TownyChat plugin API (not served): only the members the plugin calls, by reflection.
package com.palmergames.bukkit.TownyChat.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired, off the main thread when chat is, as a player's message goes to a TownyChat channel; cancelling drops it. */
public class AsyncChatHookEvent extends Event implements Cancellable {
    private final Player player;
    private final Channel channel;
    private final String message;
    private boolean cancelled;

    public AsyncChatHookEvent(boolean async, Player player, Channel channel, String message) {
        super(async);
        this.player = player;
        this.channel = channel;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    /** A TownyChat channel, known by its name. */
    public static class Channel {
        private final String name;

        public Channel(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
