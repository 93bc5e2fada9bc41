/*
 * Relays edits of Discord messages in the configured chat-sync channel to Minecraft, tagged as
 * edited. onMessageUpdate filters the event, then rewrites the raw content through custom-emoji,
 * emoji, markdown and mention translation. It fills the same chat-format template twice: once into
 * a plain console line with every placeholder replaced, and once into an in-game MessageBuilder
 * line whose name can carry a hover with the author's linked Minecraft rank.
 * getNearestMinecraftColor maps a Discord role colour to the closest MinecraftColor so that
 * %role_color% can be filled.
 */
package me.nordavio.discordsynthesis.core.bot;

import java.awt.Color;
import java.util.List;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.MinecraftColor;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.util.EmojiTranslator;
import me.nordavio.discordsynthesis.core.util.MarkdownTranslator;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;

import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;
import net.dv8tion.jda.api.entities.emoji.CustomEmoji;
import net.dv8tion.jda.api.events.message.MessageUpdateEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;

public class MessageUpdateListener extends ListenerAdapter {
    private final IDiscordSynthesis plugin;
    /**
     * Built once per listener and reused for both markdown and mention conversion on every edit.
     */
    private final MarkdownTranslator markdownTranslator;

    public MessageUpdateListener(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.markdownTranslator = new MarkdownTranslator(plugin);
    }

    /**
     * Picks the MinecraftColor whose RGB value lies at the smallest straight-line distance from
     * the Discord colour, and maps null (JDA's value for a role with no colour) to WHITE. For
     * example, an input of (200,50,50) lies sqrt(30²+50²+50²) = sqrt(5900), about 76.8, from an
     * entry at (170,0,0).
     */
    private MinecraftColor getNearestMinecraftColor(Color discordColor) {
        if (discordColor == null) return MinecraftColor.WHITE;
        
        int r = discordColor.getRed();
        int g = discordColor.getGreen();
        int b = discordColor.getBlue();
        
        MinecraftColor nearest = null;
        double minDistance = Double.MAX_VALUE;
        
        for (MinecraftColor mcColor : MinecraftColor.values()) {
            int colorR = mcColor.getR();
            int colorG = mcColor.getG();
            int colorB = mcColor.getB();
            
            double distance = Math.sqrt(
                Math.pow(colorR - r, 2) + 
                Math.pow(colorG - g, 2) + 
                Math.pow(colorB - b, 2)
            );
            
            // The strict less-than keeps the earliest enum constant when two distances tie.
            if (distance < minDistance) {
                minDistance = distance;
                nearest = mcColor;
            }
        }
        
        return nearest;
    }

    @Override
    public void onMessageUpdate(MessageUpdateEvent event) {
        // Edits by any bot are ignored, including the relay bot's own messages.
        if (event.getAuthor().isBot()) return;

        if (!event.getChannel().getId().equals(plugin.getCore().getConfigurationService().getChannelsConfig().getChannels().chatSync()))
            return;

        if (!ModuleGuard.isEnabled(plugin, Modules.CHAT_SYNC)) return;

        final User author = event.getAuthor();
        final Member member = event.getMember();
        final String displayName = member != null ? member.getEffectiveName() : author.getName();
        // A discriminator of "0" marks an account without one, so %id% becomes empty; any other
        // value is filled in as, for example, "#1234".
        final String discriminator = author.getDiscriminator().equals("0") ? "" : "#" + author.getDiscriminator();

        String message = event.getMessage().getContentRaw();

        List<CustomEmoji> customEmojis = event.getMessage().getMentions().getCustomEmojis();
        // Raw custom emoji mentions of the form <:name:id> become :name:, so they don't reach the
        // game as mention markup.
        for (CustomEmoji emoji : customEmojis) {
            message = message.replaceAll(emoji.getAsMention(), ":" + emoji.getName() + ":");
        }

        // Unicode emoji conversion is gated by the markdown-translation setting, not by a separate
        // emoji flag.
        if (plugin.getCore().getConfigurationService().getChatSyncConfig().isTranslateMarkdown()) {
            message = EmojiTranslator.discordToMinecraft(
                message,
                plugin.getCore().getConfigurationService().getChatSyncConfig().getEmojiMode());
        }

        if (plugin.getCore().getConfigurationService().getChatSyncConfig().isTranslateMarkdown() &&
            plugin.getCore().getConfigurationService().getChatSyncConfig().isDiscordToMinecraftMarkdown()) {
            message = markdownTranslator.discordToMinecraft(message);
        }

        if (plugin.getCore().getConfigurationService().getChatSyncConfig().isTranslateMentions() &&
            plugin.getCore().getConfigurationService().getChatSyncConfig().isDiscordToMinecraftMentions()) {
            message = markdownTranslator.convertDiscordMentionsToMinecraft(message, event.getMessage());
        }

        // Fills the name and message placeholders shared by both branches below; the role, role
        // colour and id placeholders are filled per branch.
        final String messageFormat = plugin.getCore().getMessagesConfig().getDiscordChatFormat()
                .replace("%displayname%", displayName)
                .replace("%user%", author.getName())
                .replace("%message%", message);

        String finalConsoleMessage;

        // The first role in the member's list is treated as the main role. A guild member with no
        // roles gets empty %role% and %role_color%, while a non-guild author gets WHITE's colour
        // code.
        if (member != null && event.isFromGuild()) {
            final List<Role> roles = member.getRoles();
            final Role mainRole = roles.isEmpty() ? null : roles.get(0);

            finalConsoleMessage = messageFormat
                    .replace("%role%", mainRole != null ? mainRole.getName() : "")
                    .replace("%role_color%",
                            mainRole != null ? getNearestMinecraftColor(mainRole.getColor()).getColorCode() : "")
                    .replace("%id%", discriminator);
        } else {
            finalConsoleMessage = messageFormat
                    .replace("%role%", "")
                    .replace("%role_color%", getNearestMinecraftColor(null).getColorCode())
                    .replace("%id%", discriminator);
        }

        final String editedPrefix = "&7[&eEDITED&7] ";
        final MessageBuilder gameMessage = MessageBuilder.create(plugin)
                .prefix(false);

        gameMessage.appendSegment(editedPrefix);

        // The game line splits the raw template around %displayname%, or around %user% if that is
        // absent, so the name gets its own segment. For example, "&7%user%: %message%" gives the
        // prefix "&7" and the suffix ": %message%", and the display name takes the place of
        // %user%. If the template has neither placeholder, both parts stay empty and only the
        // edited tag and the name are sent.
        String discordChatFormat = plugin.getCore().getMessagesConfig().getDiscordChatFormat();
        int displayNameIndex = discordChatFormat.indexOf("%displayname%");
        int userIndex = discordChatFormat.indexOf("%user%");

        String prefixPart = "";
        String suffixPart = "";

        if (displayNameIndex >= 0) {
            prefixPart = discordChatFormat.substring(0, displayNameIndex);
            suffixPart = discordChatFormat.substring(displayNameIndex + "%displayname%".length());
        } else if (userIndex >= 0) {
            prefixPart = discordChatFormat.substring(0, userIndex);
            suffixPart = discordChatFormat.substring(userIndex + "%user%".length());
        }

        // Recomputed for the game line; unlike the console branch, a guild member with no roles
        // gets WHITE's colour code here rather than an empty string.
        String roleName = member != null && event.isFromGuild() && !member.getRoles().isEmpty() ? member.getRoles().get(0).getName() : "";
        String roleColor = member != null && event.isFromGuild() && !member.getRoles().isEmpty() ? getNearestMinecraftColor(member.getRoles().get(0).getColor()).getColorCode() : getNearestMinecraftColor(null).getColorCode();
        prefixPart = prefixPart
            .replace("%user%", author.getName())
            .replace("%role%", roleName)
            .replace("%role_color%", roleColor)
            .replace("%id%", discriminator);
        // The suffix takes the same placeholders as the prefix, and %message% last, so the
        // message's own text is left as written.
        suffixPart = suffixPart
            .replace("%user%", author.getName())
            .replace("%role%", roleName)
            .replace("%role_color%", roleColor)
            .replace("%id%", discriminator)
            .replace("%message%", message);

        String name = prefixPart + displayName;
        if (!author.isBot()) {
            // An empty UUID means the Discord account isn't linked. Otherwise the hover shows the
            // first group the database returns, or N/A if there are none.
            String uuid = plugin.getCore().getDatabase().getPlayerUUIDFromDiscordID(author.getId());
            if (!uuid.isEmpty()) {
                List<String> groups = plugin.getCore().getDatabase().getPlayerGroups(uuid);
                gameMessage.hover("&aMinecraft Rank: &6" + (!groups.isEmpty() ? groups.get(0) : "&aN/A"));
            } else {
                gameMessage.hover("&cNot Linked");
            }
        }

        gameMessage.appendSegment(name);

        if (!suffixPart.isEmpty()) {
            gameMessage.appendSegment(suffixPart);
        }

        gameMessage.broadcast();

        // The console gets the edited tag plus the fully filled template, with colour codes
        // removed by plugin.stripColors.
        plugin.logConsole(plugin.stripColors(editedPrefix + finalConsoleMessage));
        plugin.getCore().getLoggingManager().log("Discord message edited by " + displayName + " in chat sync channel");
    }
}
