// Stand-in for the VentureChat plugin API (not served): only the members the plugin calls.
package mineverse.Aust1n46.chat.api.events;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired when a player's message goes out in a VentureChat channel. */
public class VentureChatEvent extends Event {
    private final ChatPlayer mineverseChatPlayer;
    private final Channel channel;
    private final String chat;

    public VentureChatEvent(ChatPlayer mineverseChatPlayer, Channel channel, String chat) {
        this.mineverseChatPlayer = mineverseChatPlayer;
        this.channel = channel;
        this.chat = chat;
    }

    public ChatPlayer getMineverseChatPlayer() {
        return mineverseChatPlayer;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getChat() {
        return chat;
    }

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    public interface ChatPlayer {
        Player getPlayer();
    }

    public interface Channel {
        String getName();
    }
}
