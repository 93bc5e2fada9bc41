package me.nordavio.discordsynthesis.core.api.events;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.api.Cancellable;

/**
 * Fired before a game chat message is processed for synchronization; listeners may rewrite the
 * message or cancel the relay.
 */
public class GameChatMessagePreProcessEvent extends GameEvent implements Cancellable {
    private final IDSPlayer player;
    /**
     * Not final, unlike the other fields, so listeners can rewrite the text.
     */
    private String message;
    private final String channel;
    /**
     * Starts false; a later listener can clear a cancel set by an earlier one.
     */
    private boolean cancelled;

    public GameChatMessagePreProcessEvent(IDSPlayer player, String message, String channel) {
        this.player = player;
        this.message = message;
        this.channel = channel;
    }

    public IDSPlayer getPlayer() {
        return player;
    }

    /**
     * The text that is relayed, as the last listener left it.
     */
    public String getMessage() {
        return message;
    }

    /**
     * No null check: a null is stored as is and every later listener sees it.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
