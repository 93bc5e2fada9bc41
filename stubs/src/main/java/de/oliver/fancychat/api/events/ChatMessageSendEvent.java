// Stand-in for the FancyChat plugin API (not served): only the members the plugin calls, by reflection.
package de.oliver.fancychat.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired when a player sends a message to a FancyChat channel; cancelling drops it. */
public class ChatMessageSendEvent extends Event implements Cancellable {
    private final Player sender;
    private final Channel channel;
    private final String message;
    private boolean cancelled;

    public ChatMessageSendEvent(Player sender, Channel channel, String message) {
        this.sender = sender;
        this.channel = channel;
        this.message = message;
    }

    public Player getSender() {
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

    /** A FancyChat channel, known by its name. */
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
