// Stand-in for the Chatty plugin API (not served): only the members the plugin calls.
package ru.mrbrikster.chatty.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired when a player's message goes out in a Chatty chat. */
public class ChattyMessageEvent extends Event {
    private final Player player;
    private final Chat chat;
    private final String message;

    public ChattyMessageEvent(Player player, Chat chat, String message) {
        this.player = player;
        this.chat = chat;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public Chat getChat() {
        return chat;
    }

    public String getMessage() {
        return message;
    }

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public interface Chat {
        String getName();
    }
}
