package me.nordavio.discordsynthesis.core.api.events;

import me.nordavio.discordsynthesis.core.IDSPlayer;

/**
 * Fired after a message has been processed from a game chat for synchronization.
 * This event covers both regular chat messages and webhook messages.
 */
public class GameChatMessagePostProcessEvent extends GameEvent {
    /**
     * Immutable snapshot of a message after processing; listeners cannot change what was sent.
     */
    private final IDSPlayer player;
    private final String message;
    private final String channel;
    /**
     * Lets listeners tell webhook-relayed messages apart from regular chat, since both fire this
     * same event.
     */
    private final boolean wasWebhook;

    /**
     * The channel is a name string, not an ID; nothing here checks that it exists.
     */
    public GameChatMessagePostProcessEvent(IDSPlayer player, String message, String channel, boolean wasWebhook) {
        this.player = player;
        this.message = message;
        this.channel = channel;
        this.wasWebhook = wasWebhook;
    }

    /**
     * Get the player who sent the message.
     * @return The IDSPlayer object representing the message sender
     */
    public IDSPlayer getPlayer() {
        return player;
    }

    /**
     * Get the message content.
     * @return The message content
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get the channel the message was sent to.
     * @return The channel name
     */
    public String getChannel() {
        return channel;
    }

    /**
     * Check if this message came from a webhook.
     * @return True if this message came from a webhook, false otherwise
     */
    public boolean wasWebhook() {
        return wasWebhook;
    }
}
