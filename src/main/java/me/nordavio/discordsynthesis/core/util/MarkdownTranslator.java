package me.nordavio.discordsynthesis.core.util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.entities.Guild;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.Message;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.User;

/**
 * Converts Discord markdown to legacy ampersand codes and back, and rewrites mentions between the
 * two sides.
 */
public class MarkdownTranslator {
    private final IDiscordSynthesis plugin;

    // Pattern for Discord to Minecraft
    private static final Pattern BOLD_PATTERN = Pattern.compile("\\*\\*(.+?)\\*\\*");
    /**
     * The lookarounds stop single-asterisk italics from matching inside the "**" of bold. Bold is
     * converted before italics, so by then most of those pairs are already gone.
     */
    private static final Pattern ITALIC_ASTERISK_PATTERN = Pattern.compile("(?<!\\*)\\*(?!\\*)(.+?)(?<!\\*)\\*(?!\\*)");
    /**
     * As in Discord, underscores inside a word (snake_case_name) are kept: the opening one may not
     * follow a word character and the closing one may not precede one.
     */
    private static final Pattern ITALIC_UNDERSCORE_PATTERN = Pattern.compile("(?<!\\w)_(?!_)(.+?)(?<!_)_(?!\\w)");
    /**
     * This must run before the single-underscore italic pattern, or "__x__" would be read as
     * nested italics.
     */
    private static final Pattern UNDERLINE_PATTERN = Pattern.compile("__(.+?)__");
    private static final Pattern STRIKETHROUGH_PATTERN = Pattern.compile("~~(.+?)~~");
    private static final Pattern SPOILER_PATTERN = Pattern.compile("\\|\\|(.+?)\\|\\|");
    private static final Pattern CODE_INLINE_PATTERN = Pattern.compile("`(.+?)`");
    private static final Pattern CODE_BLOCK_PATTERN = Pattern.compile("```(?:\\w+)?\\n?(.+?)```", Pattern.DOTALL);

    // Pattern for Minecraft to Discord
    private static final Pattern MC_BOLD_PATTERN = Pattern.compile("&l(.+?)(?=&[0-9a-fk-or]|$)");
    private static final Pattern MC_ITALIC_PATTERN = Pattern.compile("&o(.+?)(?=&[0-9a-fk-or]|$)");
    private static final Pattern MC_UNDERLINE_PATTERN = Pattern.compile("&n(.+?)(?=&[0-9a-fk-or]|$)");
    private static final Pattern MC_STRIKETHROUGH_PATTERN = Pattern.compile("&m(.+?)(?=&[0-9a-fk-or]|$)");
    private static final Pattern MC_OBFUSCATED_PATTERN = Pattern.compile("&k(.+?)(?=&[0-9a-fk-or]|$)");

    public MarkdownTranslator(IDiscordSynthesis plugin) {
        this.plugin = plugin;
    }

    /**
     * Convert Discord markdown to Minecraft color codes
     */
    public String discordToMinecraft(String message) {
        if (message == null || message.isEmpty()) {
            return message;
        }

        String result = message;

        // Code blocks first (before other formatting)
        result = CODE_BLOCK_PATTERN.matcher(result).replaceAll("&7$1&r");
        result = CODE_INLINE_PATTERN.matcher(result).replaceAll("&7$1&r");

        // Spoiler (obfuscated in Minecraft)
        result = SPOILER_PATTERN.matcher(result).replaceAll("&k$1&r");

        // Bold
        result = BOLD_PATTERN.matcher(result).replaceAll("&l$1&r");

        // Underline
        result = UNDERLINE_PATTERN.matcher(result).replaceAll("&n$1&r");

        // Strikethrough
        result = STRIKETHROUGH_PATTERN.matcher(result).replaceAll("&m$1&r");

        // Italic (both * and _)
        result = ITALIC_ASTERISK_PATTERN.matcher(result).replaceAll("&o$1&r");
        // Each styled span ends with "&r", which resets every style, so nested markdown loses its
        // outer style after the inner span.
        result = ITALIC_UNDERSCORE_PATTERN.matcher(result).replaceAll("&o$1&r");

        return result;
    }

    /**
     * Convert Minecraft color codes to Discord markdown
     */
    public String minecraftToDiscord(String message) {
        if (message == null || message.isEmpty()) {
            return message;
        }

        String result = message;

        // Bold
        result = MC_BOLD_PATTERN.matcher(result).replaceAll("**$1**");

        // Italic
        result = MC_ITALIC_PATTERN.matcher(result).replaceAll("*$1*");

        // Underline
        result = MC_UNDERLINE_PATTERN.matcher(result).replaceAll("__$1__");

        // Strikethrough
        result = MC_STRIKETHROUGH_PATTERN.matcher(result).replaceAll("~~$1~~");

        // Obfuscated (to spoiler)
        result = MC_OBFUSCATED_PATTERN.matcher(result).replaceAll("||$1||");

        // Strip all other color codes (for Discord compatibility)
        result = result.replaceAll("&[0-9a-fr]", "");

        return result;
    }

    /**
     * Convert Minecraft @mentions to Discord <@id> mentions
     */
    public String convertMinecraftMentionsToDiscord(String message, JDA jda) {
        if (message == null || message.isEmpty() || jda == null) {
            return message;
        }

        // Pattern to match @username in Minecraft messages
        Pattern mentionPattern = Pattern.compile("@(\\w{2,32})");
        Matcher matcher = mentionPattern.matcher(message);

        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String username = matcher.group(1);

            // Try to find player UUID by name
            String playerUUID = plugin.getCore().getDatabase().getPlayerUUIDFromName(username);

            // An empty string is treated as "not found", so the database calls are expected to
            // return empty rather than null.
            if (!playerUUID.isEmpty()) {
                // Check if they have a linked Discord account
                String discordId = plugin.getCore().getDatabase().getPlayerDiscordID(playerUUID);

                if (!discordId.isEmpty()) {
                    // Replace with Discord mention
                    matcher.appendReplacement(sb, "<@" + discordId + ">");
                    continue;
                }
            }

            // Try to find Discord user by nickname in all guilds; if none is found, @username stays as typed
            for (Guild guild : jda.getGuilds()) {
                List<Member> members = guild.getMembersByEffectiveName(username, true);
                if (!members.isEmpty()) {
                    Member member = members.get(0);
                    matcher.appendReplacement(sb, "<@" + member.getId() + ">");
                    break;
                }
            }
        }

        // Text after the last match, plus any unmatched mentions, is copied through unchanged.
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Convert Discord mentions to Minecraft format
     */
    public String convertDiscordMentionsToMinecraft(String message, Message discordMessage) {
        if (message == null || message.isEmpty() || discordMessage == null) {
            return message;
        }

        String result = message;

        // Replace user mentions: <@123456789> or <@!123456789>
        for (User mentionedUser : discordMessage.getMentions().getUsers()) {
            String mentionPattern = "<@" + mentionedUser.getId() + ">";
            String altPattern = "<@!" + mentionedUser.getId() + ">";
            // Falls back to the account name when the message has no guild or the user is not a
            // cached member.
            String displayName = mentionedUser.getName();

            // Try to get nickname in guild
            if (discordMessage.isFromGuild()) {
                Member member = discordMessage.getGuild().getMember(mentionedUser);
                if (member != null) {
                    displayName = member.getEffectiveName();
                }
            }

            // Both the plain form and the "!" nickname form of the mention are replaced.
            result = result.replace(mentionPattern, "@" + displayName);
            result = result.replace(altPattern, "@" + displayName);
        }

        // Replace role mentions: <@&123456789>
        for (Role mentionedRole : discordMessage.getMentions().getRoles()) {
            String mentionPattern = "<@&" + mentionedRole.getId() + ">";
            result = result.replace(mentionPattern, "@" + mentionedRole.getName());
        }

        // @everyone and @here are kept as they are
        result = result.replace("@everyone", "@everyone");
        result = result.replace("@here", "@here");

        return result;
    }
}
