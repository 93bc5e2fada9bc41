package me.nordavio.discordsynthesis.core.api.events;

import me.nordavio.discordsynthesis.core.api.Cancellable;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

/**
 * Fired when a Discord message in the chat sync channel is about to be relayed to Minecraft;
 * cancelling it stops the relay.
 */
public class DiscordMessageReceivedEvent extends DiscordEvent implements Cancellable {
    /**
     * Final fields: listeners can read the message, member and channel but not replace them.
     */
    private final Message message;
    /**
     * Null when the author is not a guild member (for example a webhook).
     */
    private final Member member;
    private final TextChannel channel;
    /**
     * Starts false, and any listener may set it either way, so the last write before the relay
     * counts.
     */
    private boolean cancelled;

    public DiscordMessageReceivedEvent(Message message, Member member, TextChannel channel) {
        this.message = message;
        this.member = member;
        this.channel = channel;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * May return null; check before reading roles or nickname.
     */
    public Member getMember() {
        return member;
    }

    public TextChannel getChannel() {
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
