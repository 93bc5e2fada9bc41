// Stand-in for the Herochat plugin API (not served): only the members the plugin calls, by reflection.
package com.dthielke.herochat;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired when a chatter speaks in a Herochat channel; cancelling drops the message. */
public class ChannelChatEvent extends Event implements Cancellable {
    private final Chatter sender;
    private final Channel channel;
    private final String message;
    private boolean cancelled;

    public ChannelChatEvent(Chatter sender, Channel channel, String message) {
        this.sender = sender;
        this.channel = channel;
        this.message = message;
    }

    public Chatter getSender() {
        return sender;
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

    /** Herochat's wrapper of a Bukkit player. */
    public static class Chatter {
        private final Player player;

        public Chatter(Player player) {
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }

    /** A Herochat channel, known by its name. */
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
