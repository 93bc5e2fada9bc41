/*
 * Builds one Bungee TextComponent through chained setters for hover text, click action and
 * content, then sends it to a player. For a target that is not a player, it logs the raw content
 * to the console with colour codes translated. Other SpigotChatComponent instances can be nested
 * as extras, and rawMessage keeps the last content string for the console path.
 */
package me.nordavio.discordsynthesis.spigot;

import java.util.UUID;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.chatcomponents.DSChatComponent;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;

public class SpigotChatComponent implements DSChatComponent {

    private TextComponent component;
    private final IDiscordSynthesis plugin;
    private String rawMessage = "";

    public SpigotChatComponent(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.component = new TextComponent();
    }

    @Override
    public DSChatComponent setHover(String hover){
        // Splits on real newline characters, so "A\nB" becomes [A, "\n", B], with the odd slots
        // holding separators so the tooltip breaks between lines.
        String[] lines = hover.split("\\n");
        if (lines.length > 0) {
            // Each line needs to be its own TextComponent with actual newlines
            TextComponent[] components = new TextComponent[lines.length * 2 - 1];
            for (int i = 0; i < lines.length; i++) {
                components[i * 2] = new TextComponent(TextComponent.fromLegacyText(lines[i]));
                if (i < lines.length - 1) {
                    components[i * 2 + 1] = new TextComponent("\n");
                }
            }
            this.component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, components));
        } else {
            // Reached only when split yields nothing, as for a hover made only of newlines, since
            // split drops trailing empty parts.
            this.component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new TextComponent[]{new TextComponent(TextComponent.fromLegacyText(hover))}));
        }
        return this;
    }

    @Override
    public DSChatComponent setClickCommand(String command){
        this.component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command));
        return this;
    }

    @Override
    public DSChatComponent setClickCommandSuggestion(String command){
        this.component.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command));
        return this;
    }

    @Override
    public DSChatComponent setClickURL(String url){
        this.component.setClickEvent(new ClickEvent(ClickEvent.Action.OPEN_URL, url));
        return this;
    }

    @Override
    public DSChatComponent setContent(String content){
        rawMessage = content;
        // Unlike setHover, this splits on the two-character sequence backslash and n, so escaped
        // line breaks in config text become real ones in the component.
        String[] lines = content.split("\\\\n");
        if (lines.length > 0) {
            component.setText(lines[0]);
            for (int i = 1; i < lines.length; i++) {
                component.addExtra("\n");
                TextComponent newLine = new TextComponent(lines[i]);
                component.addExtra(newLine);
            }
        }
        return this;
    }

    @Override
    public void addExtra(DSChatComponent component) {
        if (component instanceof SpigotChatComponent){
            // Components of any other type are ignored, since only a Bungee component can be
            // nested here.
            this.component.addExtra(((SpigotChatComponent) component).component);
        }
    }

    @Override
    public void send(IDSPlayer player){
        // Non-players get plain console output built from rawMessage, so hover and click actions
        // are not shown there.
        if (!player.isPlayer()) {
            plugin.logConsole(plugin.colorCode(rawMessage));
            return;
        }
        Bukkit.getPlayer(UUID.fromString(player.getUniqueId())).spigot().sendMessage(component);
    }
}
