package me.nordavio.discordsynthesis.core.bot;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.permission.Tristate;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Minimal {@link CommandSource} wrapper that forwards all output to a
 * {@link CommandFeedbackForwarder} whilst still delegating to the original.
 *
 * <p>Everything sent through {@code sendMessage()} is also passed to the
 * forwarder as legacy-formatted text.
 */
public class VelocityFeedbackCommandSource implements CommandSource {

    private final CommandSource original;
    private final CommandFeedbackForwarder forwarder;

    public VelocityFeedbackCommandSource(CommandSource original, CommandFeedbackForwarder forwarder) {
        this.original = original;
        this.forwarder = forwarder;
    }

    /**
     * The original source receives the message first; the forwarder gets the same text serialised
     * with section-sign legacy colour codes.
     */
    @Override
    public void sendMessage(Component message) {
        original.sendMessage(message);
        forwarder.send(LegacyComponentSerializer.legacySection().serialize(message));
    }

    /**
     * Permission checks go straight to the wrapped source, so the wrapper grants nothing extra.
     */
    @Override
    public boolean hasPermission(String permission) {
        return original.hasPermission(permission);
    }

    @Override
    public Tristate getPermissionValue(String permission) {
        return original.getPermissionValue(permission);
    }
}
