// Stand-in for the LunaChat plugin API (not served): only the members the plugin calls, by reflection.
package com.github.ucchyocean.lc3.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired when a member chats in a LunaChat channel; cancelling drops the message. */
public class LunaChatChannelChatEvent extends Event implements Cancellable {
    private final ChannelMember player;
    private final String channelName;
    private final String originalMessage;
    private boolean cancelled;

    public LunaChatChannelChatEvent(ChannelMember player, String channelName, String originalMessage) {
        this.player = player;
        this.channelName = channelName;
        this.originalMessage = originalMessage;
    }

    public ChannelMember getPlayer() {
        return player;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getOriginalMessage() {
        return originalMessage;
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

    /** LunaChat's wrapper of a Bukkit player in a channel. */
    public static class ChannelMember {
        private final Player player;

        public ChannelMember(Player player) {
            this.player = player;
        }

        public Player getPlayer() {
            return player;
        }
    }
}
