/*
 * Wraps a BungeeCord TextComponent as the platform chat component, so callers can build a message
 * through chained setters for hover text, click action and content, then deliver it with send. The
 * same component is changed in place by every setter and by addExtra. The original text from
 * setContent is also kept, because console recipients get that plain text with colour codes
 * instead of the component.
 */
package me.nordavio.discordsynthesis.bungee;

import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.chatcomponents.DSChatComponent;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class BungeeChatComponent implements DSChatComponent {

    /**
     * Every setter and addExtra changes this one component, so hover, click and content all apply
     * to the same message.
     */
    private TextComponent component;
    private final IDiscordSynthesis plugin;
    /**
     * Holds the text exactly as given to setContent. The console gets this text, not the component
     * with its hover and click data.
     */
    private String rawMessage = "";

    public BungeeChatComponent(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        component = new TextComponent();
    }

    @Override
    public DSChatComponent setHover(String text) {
        // The regex "\\n" matches a real newline. For "a\nb" the array becomes [a, "\n", b], which
        // is 2·2−1 = 3 slots, with each line parsed for legacy colour codes.
        String[] lines = text.split("\\n");
        if (lines.length > 0) {
            TextComponent[] components = new TextComponent[(lines.length * 2) - 1];
            for (int i = 0; i < lines.length; i++) {
                components[i * 2] = new TextComponent(TextComponent.fromLegacyText(lines[i]));
                if (i < (lines.length - 1)) {
                    components[(i * 2) + 1] = new TextComponent("\n");
                }
            }
            component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, components));
        } else {
            component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{new TextComponent(TextComponent.fromLegacyText(text))}));
        }

        return this;
    }

    @Override
    public DSChatComponent setClickCommand(String command) {
        component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        return this;
    }

    @Override
    public DSChatComponent setClickCommandSuggestion(String command) {
        component.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command));
        return this;
    }

    @Override
    public DSChatComponent setClickURL(String url) {
        component.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
        return this;
    }

    @Override
    public DSChatComponent setContent(String rawMessage) {
        this.rawMessage = rawMessage;
        // This regex matches a backslash followed by n, written as two characters, as in
        // configured text. A real newline does not split here. "x\ny" becomes the text "x" plus
        // the extras "\n" and "y".
        String[] lines = rawMessage.split("\\\\n");
        if (lines.length > 0) {
            component.setText(lines[0]);
            for (int i = 1; i < lines.length; i++) {
                component.addExtra("\n");
                // The local variable shadows the field, so the next line needs this.component to
                // reach the message.
                TextComponent component = new TextComponent(lines[i]);
                this.component.addExtra(component);
            }
        }
        return this;
    }

    @Override
    public void addExtra(DSChatComponent component) {
        // Only another Bungee-backed component can be nested. Any other implementation is silently
        // ignored.
        if (component instanceof BungeeChatComponent) {
            this.component.addExtra(((BungeeChatComponent) component).component);
        }
    }

    @Override
    public void send(IDSPlayer player) {
        // Non-player senders such as the console get only the coloured raw text, so hover and
        // click actions are lost.
        if (!player.isPlayer()) {
            this.plugin.logConsole(this.plugin.colorCode(rawMessage));
            return;
        }
        // getPlayer returns null once the player has left, and then nothing is sent.
        ProxiedPlayer online = ProxyServer.getInstance().getPlayer(UUID.fromString(player.getUniqueId()));
        if (online != null)
            online.sendMessage(component);
    }
}
