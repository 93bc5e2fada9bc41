/*
 * Wraps a Bukkit command sender so that command output also reaches Discord. Each sendMessage call
 * delivers to the original sender first, then hands each line to the shared
 * CommandFeedbackForwarder. The forwarder collects lines for about 100 ms and posts them to the
 * slash command's hook as ephemeral code blocks. Every other method, including name, permissions,
 * attachments, op status and server, delegates unchanged to the original, so the command behaves
 * as it would for that sender.
 */
package me.nordavio.discordsynthesis.core.bot;

import java.util.Set;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;

public class FeedbackCommandSender implements CommandSender {
    /**
     * The real sender. It keeps receiving output in the game or console and supplies all identity
     * and permission answers.
     */
    private final CommandSender original;
    private final CommandFeedbackForwarder forwarder;

    public FeedbackCommandSender(CommandSender original, CommandFeedbackForwarder forwarder) {
        this.original = original;
        this.forwarder = forwarder;
    }

    @Override
    public void sendMessage(String message) {
        original.sendMessage(message);
        forwarder.send(message);
    }

    @Override
    public void sendMessage(String[] messages) {
        original.sendMessage(messages);
        // Each line is forwarded separately, so the forwarder's newline joiner and size check
        // apply per line.
        for (String msg : messages) {
            forwarder.send(msg);
        }
    }

    @Override
    public String getName() {
        return original.getName();
    }

    @Override
    public boolean isPermissionSet(String name) {
        return original.isPermissionSet(name);
    }

    @Override
    public boolean isPermissionSet(Permission permission) {
        return original.isPermissionSet(permission);
    }

    /**
     * Permission checks go to the original, so commands run through Discord are allowed only what
     * the wrapped sender is allowed.
     */
    @Override
    public boolean hasPermission(String name) {
        return original.hasPermission(name);
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return original.hasPermission(permission);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        return original.addAttachment(plugin, name, value);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        return original.addAttachment(plugin);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) {
        return original.addAttachment(plugin, name, value, ticks);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, int ticks) {
        return original.addAttachment(plugin, ticks);
    }

    @Override
    public void removeAttachment(PermissionAttachment permissionAttachment) {
        original.removeAttachment(permissionAttachment);
    }

    @Override
    public void recalculatePermissions() {
        original.recalculatePermissions();
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return original.getEffectivePermissions();
    }

    @Override
    public boolean isOp() {
        return original.isOp();
    }

    @Override
    public void setOp(boolean value) {
        original.setOp(value);
    }

    @Override
    public Server getServer() {
        return original.getServer();
    }

    /**
     * This returns the original's Spigot view, so messages sent through it reach the original
     * sender only and are not forwarded to Discord.
     */
    @Override
    public CommandSender.Spigot spigot() {
        return original.spigot();
    }
}
