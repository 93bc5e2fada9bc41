/*
 * Wraps a BungeeCord command sender so that output shown to it is also passed to a
 * CommandFeedbackForwarder, which batches lines for about 100 ms and sends them back to the
 * Discord slash command as ephemeral code blocks. Each message method delivers to the original
 * sender first and then forwards. Name, permission and group methods delegate straight to the
 * original.
 */
package me.nordavio.discordsynthesis.core.bot;

import java.util.Collection;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;

public class BungeeFeedbackCommandSender implements CommandSender {
    /**
     * The wrapped sender: it still receives every message and answers all name, permission and
     * group queries, so a command run through this wrapper gets the same rights.
     */
    private final CommandSender original;
    private final CommandFeedbackForwarder forwarder;

    public BungeeFeedbackCommandSender(CommandSender original, CommandFeedbackForwarder forwarder) {
        this.original = original;
        this.forwarder = forwarder;
    }

    @Override
    public void sendMessage(String message) {
        original.sendMessage(message);
        forwarder.send(message);
    }

    @Override
    public void sendMessages(String... messages) {
        original.sendMessages(messages);
        // Each string is forwarded as its own line, so the forwarder can join them with newlines
        // and start a new Discord message near its length limit.
        for (String msg : messages) {
            forwarder.send(msg);
        }
    }

    @Override
    public void sendMessage(BaseComponent... components) {
        original.sendMessage(components);
        // The components are concatenated with no separator into legacy text, giving one forwarded
        // line per call.
        StringBuilder text = new StringBuilder();
        for (BaseComponent component : components) {
            text.append(component.toLegacyText());
        }
        forwarder.send(text.toString());
    }

    @Override
    public void sendMessage(BaseComponent component) {
        original.sendMessage(component);
        forwarder.send(component.toLegacyText());
    }

    @Override
    public String getName() {
        return original.getName();
    }

    @Override
    public boolean hasPermission(String perm) {
        return original.hasPermission(perm);
    }

    @Override
    public void setPermission(String permission, boolean value) {
        original.setPermission(permission, value);
    }

    @Override
    public Collection<String> getPermissions() {
        return original.getPermissions();
    }

    @Override
    public void addGroups(String... groups) {
        original.addGroups(groups);
    }

    @Override
    public void removeGroups(String... groups) {
        original.removeGroups(groups);
    }

    @Override
    public Collection<String> getGroups() {
        return original.getGroups();
    }
}
