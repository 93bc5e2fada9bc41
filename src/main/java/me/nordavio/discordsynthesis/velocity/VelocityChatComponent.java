/*
 * Builds an Adventure text component from ampersand-coded strings, with optional hover text and
 * one click action, and sends it to a connected Velocity player or, for a non-player source, logs
 * the raw content to the console. Each setter replaces the held component and returns this, so
 * calls can be chained. setContent keeps the current hover and click events but rebuilds
 * everything else, so children appended by addExtra before it are dropped; call it before
 * addExtra.
 */
package me.nordavio.discordsynthesis.velocity;

import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.chatcomponents.DSChatComponent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public class VelocityChatComponent implements DSChatComponent {
    /**
     * Adventure components are immutable, so every setter reassigns this field with the modified
     * copy.
     */
    private Component component;
    private final DiscordSynthesis plugin;
    /**
     * Last text given to setContent, kept because console output uses the plain string rather than
     * the component.
     */
    private String rawMessage = "";

    public VelocityChatComponent(DiscordSynthesis plugin) {
        component = Component.text().build();
        this.plugin = plugin;
    }

    @Override
    public DSChatComponent setHover(String hover) {
        // Splits on real newline characters; if the hover is only newlines, split returns an empty
        // array and the else branch deserializes the whole string.
        String[] lines = hover.split("\\n");
        if (lines.length > 0) {
            Component result = LegacyComponentSerializer.legacyAmpersand().deserialize(lines[0]);
            for (int i = 1; i < lines.length; i++) {
                result = result.appendNewline().append(LegacyComponentSerializer.legacyAmpersand().deserialize(lines[i]));
            }
            component = component.hoverEvent(HoverEvent.showText(result));
        } else {
            component = component.hoverEvent(HoverEvent.showText(LegacyComponentSerializer.legacyAmpersand().deserialize(hover)));
        }
        return this;
    }

    @Override
    public DSChatComponent setClickCommand(String command) {
        component = component.clickEvent(ClickEvent.runCommand(command));
        return this;
    }

    @Override
    public DSChatComponent setClickURL(String url) {
        component = component.clickEvent(ClickEvent.openUrl(url));
        return this;
    }

    @Override
    public DSChatComponent setClickCommandSuggestion(String suggestion) {
        component = component.clickEvent(ClickEvent.suggestCommand(suggestion));
        return this;
    }

    @Override
    public DSChatComponent setContent(String content) {
        HoverEvent<?> hoverEvent = component.hoverEvent();
        ClickEvent clickEvent = component.clickEvent();

        // Everything except the saved hover and click events is discarded here, including extras
        // appended earlier.
        component = Component.empty();

        rawMessage = content;
        // Unlike setHover, this splits on the two-character sequence backslash followed by n, so
        // text written as a, backslash, n, b becomes lines a and b joined by appendNewline.
        String[] lines = content.split("\\\\n");
        if (lines.length > 0) {
            Component result = LegacyComponentSerializer.legacyAmpersand().deserialize(lines[0]);
            for (int i = 1; i < lines.length; i++) {
                result = result.appendNewline().append(LegacyComponentSerializer.legacyAmpersand().deserialize(lines[i]));
            }
            component = component.append(result);
        }

        if (hoverEvent != null) {
            component = component.hoverEvent(hoverEvent);
        }
        if (clickEvent != null) {
            component = component.clickEvent(clickEvent);
        }

        return this;
    }

    @Override
    public void addExtra(DSChatComponent extra) {
        // An extra from any other implementation is ignored without notice.
        if (extra instanceof VelocityChatComponent velocityExtra) {
            component = component.append(velocityExtra.component);
        }
    }

    @Override
    public void send(IDSPlayer player) {
        // Non-player sources get only rawMessage, so hover, click and appended extras never reach
        // the console.
        if (!player.isPlayer()) {
            plugin.logConsole(plugin.colorCode(rawMessage));
            return;
        }
        // If the player is no longer connected, the lookup is empty and nothing is sent.
        plugin.getServer().getPlayer(UUID.fromString(player.getUniqueId())).ifPresent(p -> {
            p.sendMessage(component);
        });
    }
}
