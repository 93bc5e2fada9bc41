/*
 * Defines the feature settings that a ConfigLib-based loader maps to and from a configuration
 * file, with one nested @Configuration class per feature area: chat relay, event and console
 * logging, console command execution, voice, stat channels, role and permission sync, reports,
 * rewards, join authorization, item sharing and ban sync. The root class holds one instance of
 * each section, and every section keeps its defaults in field initializers. Callers reach a value
 * by chaining two getters, such as getChatSync().getCooldown(). The @Comment texts are written as
 * comments into the generated file. Several sections also keep @Deprecated aliases that return the
 * same fields, or the section itself, so older call chains still resolve.
 */
package me.nordavio.discordsynthesis.core.configuration;

import de.exlll.configlib.Comment;
import de.exlll.configlib.Configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import me.nordavio.discordsynthesis.core.util.ChatFilter;

/**
 * Root of the feature settings. Every section field is initialized with its own new instance, so a
 * default-constructed root never returns null from a section getter. A section is only replaced as
 * a whole, either by the loader or by one of the section setters at the end of the class.
 */
@Configuration
public final class FeaturesConfig {

    /**
     * Settings for relaying chat between the game and Discord. This is the only section here that
     * also holds a list of ChatFilter.FilterEntry objects. Its setters cover the fields up to and
     * including cooldown.
     */
    @Configuration
    public static class ChatSync {

        /**
         * Uses the same enum as Events.commandLogType, so a constant added to or removed from
         * SharedConfigTypes.ChatSyncType changes the allowed values in both sections.
         */
        @Comment({"Chat Sync type",
                "TEXT = write messages as text",
                "WEBHOOK = use webhooks to send messages",
                "EMBED = use an embed"})
        private SharedConfigTypes.ChatSyncType type = SharedConfigTypes.ChatSyncType.TEXT;

        /**
         * Stored as a free-form String rather than an enum. The loader therefore accepts any text
         * here, and only the code that reads it decides what a value other than GROUP_NAME or
         * PREFIX does.
         */
        @Comment({
                "Which value to use as rank for chat sync",
                "Possible values:",
                "GROUP_NAME",
                "PREFIX"
        })
        private String rankValue = "GROUP_NAME";

        /**
         * Set.of builds an immutable set with no defined iteration order. It throws
         * IllegalArgumentException on a repeated element, so writing two equal literals here would
         * make every construction of ChatSync fail.
         */
        @Comment("Messages not to sync in Discord")
        private Set<String> blacklist = Set.of("@everyone", "@here");

        /**
         * A plain int with no range check in this class. A zero or negative value from the file is
         * stored as given, and any clamping is left to the code that reads it.
         */
        @Comment("Max amount of characters a user can sync across chats")
        private int maxCharacters = 2000;

        /**
         * The %uuid% and %name% tokens are kept verbatim in this string. Substitution happens
         * wherever the avatar URL is built, not here.
         */
        @Comment({"The profile picture URL to be used for webhooks, %uuid% for UUID and %name% for player name (incase of cracked servers)",
        "If youre running a cracked server use this: https://mc-heads.net/avatar/%name%"})
        private String webhookProfilePicture = "https://mc-heads.net/avatar/%uuid%";

        @Comment({"Whether to use SkinsRestorer for webhook avatars (if installed)",
                "This allows displaying custom skins even if players used /skin command"})
        private boolean useSkinsRestorer = false;

        /**
         * Read together with prefix below. This class keeps the two independent, so a prefix can
         * be set while usePrefix is false and the prefix is then simply stored.
         */
        @Comment({"Whether to check for a prefix in the message before sending to Discord",
                    "for usage with various chat plugins",
                    "for example using ! to check if message is global or not"
        })
        private boolean usePrefix = false;

        /**
         * Any string is accepted, not only a single character. The default is the one-character
         * "!".
         */
        @Comment("The prefix to check for, ! by default")
        private String prefix = "!";

        /**
         * Only a flag. The channel mapping it refers to is the channelIds map below, and this
         * class does not check that the map is non-empty when the flag is true.
         */
        @Comment({
                "Use chat channels (global, local, etc) ",
                "this will override the channel id in Channels "
        })
        private boolean useChannels = false;

        /**
         * Map.of() is an empty immutable map, so calling put on the default throws
         * UnsupportedOperationException. IDs are kept as Strings, as in the quoted examples, and a
         * map literal with a repeated key would throw IllegalArgumentException.
         */
        @Comment({
                "[Minecraft Channel Name]: [Discord Channel ID]",
                "Example:",
                "  global: '123456789012345678'",
                "  local: '987654321098765432'"
        })
        private Map<String, String> channelIds = Map.of();

        /**
         * The Embed constructor is positional. The three visible texts are followed by six empty
         * strings, a boolean, a list of fields and three ints, so editing a default means
         * following that constructor's parameter order. The %uuid%, %player% and %message% tokens
         * stay literal until a sender fills them.
         */
        @Comment("Embed to be used if type chosen is EMBED")
        private SharedConfigTypes.Embed embed = new SharedConfigTypes.Embed(
                "New Chat log",
                "https://mc-heads.net/avatar/%uuid%",
                "This player has sent a message",
                "", "", "", "", "", "",
                false,
                List.of(
                        new SharedConfigTypes.EmbedField("Player", "%player%", false),
                        new SharedConfigTypes.EmbedField("Message", "%message%", false)
                ),
                255, 0, 0
        );

        /**
         * Counted in whole seconds as an int. Apart from the zero case described in the
         * annotation, no bound is enforced here, so a negative value is stored unchanged.
         */
        @Comment("Cooldown from Discord to Minecraft in seconds (0 to disable)")
        private int cooldown = 2;

        /**
         * translateMarkdown and the two direction flags that follow are three independent
         * booleans. This class does not tie them together, so any gating of one by another happens
         * where they are read. All three default to true.
         */
        @Comment({
                "Markdown translation settings",
                "Convert Discord markdown (**bold**, *italic*, etc.) to Minecraft color codes (&l, &o, etc.) and vice versa"
        })
        private boolean translateMarkdown = true;

        @Comment({
                "Discord to Minecraft markdown: Convert Discord formatting to Minecraft color codes",
                "Example: **bold** → &lbold&r, *italic* → &oitalic&r"
        })
        private boolean discordToMinecraftMarkdown = true;

        @Comment({
                "Minecraft to Discord markdown: Convert Minecraft color codes to Discord formatting",
                "Example: &lbold&r → **bold**, &oitalic&r → *italic*"
        })
        private boolean minecraftToDiscordMarkdown = true;

        /**
         * As with markdown, there is one general mention flag plus a flag for each direction.
         * These are stored separately and all three default to true.
         */
        @Comment({
                "Mention translation settings",
                "Convert @username mentions between Discord and Minecraft"
        })
        private boolean translateMentions = true;

        @Comment({
                "Discord to Minecraft mentions: Convert <@userid> to @username",
                "Shows Minecraft players when they're mentioned by Discord users"
        })
        private boolean discordToMinecraftMentions = true;

        @Comment({
                "Minecraft to Discord mentions: Convert @username to <@userid>",
                "Allows Minecraft players to ping Discord users by typing @username"
        })
        private boolean minecraftToDiscordMentions = true;

        /**
         * A String, not an enum. A value outside UNICODE, SHORTCODE and BOTH loads without error,
         * and only the reading code decides how to treat it.
         */
        @Comment({
                "Emoji translation mode",
                "UNICODE - Keep Unicode emojis as-is (😀, 🎉, etc.)",
                "SHORTCODE - Convert to text shortcodes (:smile:, :tada:, etc.)",
                "BOTH - Allow both formats"
        })
        private String emojiMode = "SHORTCODE";

        /**
         * Controls the reply indicator only. The hover text described in the annotation is
         * produced wherever Discord replies are rendered.
         */
        @Comment({
                "Reply support: Show who is being replied to",
                "When enabled, shows '[Reply to @user]' when Discord users reply to messages",
                "Hover over the reply text to see the message being replied to"
        })
        private boolean enableReplySupport = true;

        /**
         * List.of keeps insertion order, so filters reach ChatFilter in the order given here,
         * unlike the Set fields in this file. The Java literal "discord\\.gg/[a-zA-Z0-9]+" becomes
         * the regex discord\.gg/[a-zA-Z0-9]+. The escaped dot matches only a real period, so
         * "discord.gg/abc12" is replaced with "[INVITE]" while "discordXgg/abc12" is not.
         */
        @Comment({
                "Chat message filters for blocking/replacing inappropriate content",
                "",
                "Filter types:",
                "  REGEX - Regular expression pattern",
                "  EXACT - Exact string match (case-insensitive)",
                "  CONTAINS - Substring match (case-insensitive)",
                "",
                "Filter actions:",
                "  BLOCK - Block message entirely",
                "  REPLACE - Replace matched content",
                "  WARN - Allow but log warning",
                "",
                "Examples:",
                "  - type: REGEX",
                "    pattern: 'discord\\.gg/[a-zA-Z0-9]+'",
                "    action: REPLACE",
                "    replacement: '[INVITE REMOVED]'",
                "    description: 'Discord invites'",
                "",
                "  - type: CONTAINS",
                "    pattern: 'badword'",
                "    action: BLOCK",
                "    replacement: ''",
                "    description: 'Profanity filter'"
        })
        private List<ChatFilter.FilterEntry> filters = List.of(
                new ChatFilter.FilterEntry(
                        ChatFilter.FilterType.REGEX,
                        "discord\\.gg/[a-zA-Z0-9]+",
                        ChatFilter.FilterAction.REPLACE,
                        "[INVITE]",
                        "Discord invite links"
                )
        );

        /**
         * Getters in this class return the stored reference without copying. With the Set.of,
         * Map.of or List.of defaults, mutating the returned collection throws
         * UnsupportedOperationException.
         */
        public SharedConfigTypes.ChatSyncType getType() {
            return type;
        }

        public String getRankValue() {
            return rankValue;
        }

        public Set<String> getBlacklist() {
            return blacklist;
        }

        public int getMaxCharacters() {
            return maxCharacters;
        }

        public String getWebhookProfilePicture() {
            return webhookProfilePicture;
        }

        public boolean isUseSkinsRestorer() {
            return useSkinsRestorer;
        }

        public boolean isUsePrefix() {
            return usePrefix;
        }

        public String getPrefix() {
            return prefix;
        }

        public boolean isUseChannels() {
            return useChannels;
        }

        public Map<String, String> getChannelIds() {
            return channelIds;
        }

        public SharedConfigTypes.Embed getEmbed() {
            return embed;
        }

        public int getCooldown() {
            return cooldown;
        }

        public boolean isTranslateMarkdown() {
            return translateMarkdown;
        }

        public boolean isDiscordToMinecraftMarkdown() {
            return discordToMinecraftMarkdown;
        }

        public boolean isMinecraftToDiscordMarkdown() {
            return minecraftToDiscordMarkdown;
        }

        public boolean isTranslateMentions() {
            return translateMentions;
        }

        public boolean isDiscordToMinecraftMentions() {
            return discordToMinecraftMentions;
        }

        public boolean isMinecraftToDiscordMentions() {
            return minecraftToDiscordMentions;
        }

        public String getEmojiMode() {
            return emojiMode;
        }

        public boolean isEnableReplySupport() {
            return enableReplySupport;
        }

        public List<ChatFilter.FilterEntry> getFilters() {
            return filters;
        }

        /**
         * Each setter assigns its argument directly, with no null or range check. A setter that
         * takes a collection stores the caller's object, so later changes to that object are
         * visible through the matching getter.
         */
        public void setType(SharedConfigTypes.ChatSyncType type) { this.type = type; }
        public void setRankValue(String rankValue) { this.rankValue = rankValue; }
        public void setBlacklist(Set<String> blacklist) { this.blacklist = blacklist; }
        public void setMaxCharacters(int maxCharacters) { this.maxCharacters = maxCharacters; }
        public void setWebhookProfilePicture(String webhookProfilePicture) { this.webhookProfilePicture = webhookProfilePicture; }
        public void setUseSkinsRestorer(boolean useSkinsRestorer) { this.useSkinsRestorer = useSkinsRestorer; }
        public void setUsePrefix(boolean usePrefix) { this.usePrefix = usePrefix; }
        public void setPrefix(String prefix) { this.prefix = prefix; }
        public void setUseChannels(boolean useChannels) { this.useChannels = useChannels; }
        public void setChannelIds(Map<String, String> channelIds) { this.channelIds = channelIds; }
        public void setEmbed(SharedConfigTypes.Embed embed) { this.embed = embed; }
        public void setCooldown(int cooldown) { this.cooldown = cooldown; }
    }

    /**
     * Used as set elements in Events.logTypes, so several destinations can be active at once, for
     * example CONSOLE together with DISCORD_WEBHOOK. The constant names are the exact words the
     * file must use.
     */
    public enum LogType {
        CONSOLE,
        DISCORD_TEXT,
        DISCORD_WEBHOOK
    }

    /**
     * Settings for the command log, broadcasts and the console/debug logger. Apart from the two
     * embeds, every value is a boolean, a String or a Set, and the setters cover the fields up to
     * consoleFilterOut.
     */
    @Configuration
    public static class Events {

        /**
         * Shares SharedConfigTypes.ChatSyncType with ChatSync.type, so both features offer the
         * same TEXT, WEBHOOK and EMBED choices.
         */
        @Comment({"Command log type",
                "TEXT = write commands as text",
                "WEBHOOK = use webhooks to send commands",
                "EMBED = use an embed"})
        private SharedConfigTypes.ChatSyncType commandLogType = SharedConfigTypes.ChatSyncType.TEXT;

        /**
         * This avatar URL and the flag below mirror the ChatSync fields of the same meaning, but
         * they are stored separately, so the command log and chat relay can be set up differently.
         */
        @Comment({"The profile picture URL to be used for webhooks, %uuid% for UUID and %name% for player name (incase of cracked servers)",
        "If youre running a cracked server use this: https://mc-heads.net/avatar/%name%"})
        private String commandLogWebhookProfilePicture = "https://mc-heads.net/avatar/%uuid%";

        @Comment({"Whether to use SkinsRestorer for webhook avatars (if installed)",
                "This allows displaying custom skins even if players used /skin command"})
        private boolean commandLogUseSkinsRestorer = false;

        /**
         * Built the same way as ChatSync.embed, with the positional Embed constructor. Its second
         * field carries %command% instead of %message%.
         */
        @Comment("Embed to be used if type chosen is EMBED")
        private SharedConfigTypes.Embed commandLogEmbed = new SharedConfigTypes.Embed(
                "New Command log",
                "https://mc-heads.net/avatar/%uuid%",
                "This player has used a command",
                "", "", "", "", "", "",
                false,
                List.of(
                        new SharedConfigTypes.EmbedField("Player", "%player%", false),
                        new SharedConfigTypes.EmbedField("Command", "%command%", false)
                ),
                255, 0, 0
        );

        /**
         * An immutable, unordered set of three names. Whether entries are compared against the
         * full command line or only its first word depends on the code that reads this set.
         */
        @Comment("Commands not to log in Discord")
        private Set<String> commandLogBlacklist = Set.of("register", "login", "changepass");

        @Comment("Whether to send a title message for broadcasts")
        private boolean broadcastEnableTitle = false;

        @Comment("Whether to use embed for broadcasts")
        private boolean broadcastUseEmbed = false;

        /**
         * Unlike the other embeds in this file, this one has an empty field list (List.of()) and
         * puts %message% in its third text argument.
         */
        @Comment("Embed to be used for broadcasts")
        private SharedConfigTypes.Embed broadcastEmbed = new SharedConfigTypes.Embed(
                "Broadcast",
                "",
                "%message%",
                "", "", "", "", "", "",
                false,
                List.of(),
                255, 0, 0
        );

        /**
         * Independent of logTypes below. This boolean and the destination set are stored
         * separately, and any gating of one by the other is done by the logger.
         */
        @Comment("Whether to enable debug logs or not")
        private boolean enableLogs = false;

        /**
         * Defaults to the single element CONSOLE. An empty set from the file is accepted here and
         * stored as is.
         */
        @Comment({
                "How do you want the plugin to send logs?",
                "CONSOLE, DISCORD_TEXT, DISCORD_WEBHOOK",
                "Multiple allowed!"
        })
        private Set<LogType> logTypes = Set.of(LogType.CONSOLE);

        /**
         * Plain String with no format check on load. The example is quoted so that it stays a
         * String in the file.
         */
        @Comment({"Discord channel ID for logging",
        "Example: '123456789012345678'"})
        private String loggingDiscordChannelId = "";

        /**
         * Kept as text, with no URL validation performed in this class.
         */
        @Comment({"Webhook URL for logging",
        "Example: 'https://discord.com/api/webhooks/123456789012345678/abcdef...'"})
        private String loggingWebhookUrl = "";

        /**
         * The matching rule, including case sensitivity, is stated only in the annotation. This
         * class just stores the strings as an immutable set by default.
         */
        @Comment({
                "Characters/words to filter out in the console logger (Case sensitive)",
                "Example:",
                "- password",
                "- secret"
        })
        private Set<String> consoleFilterOut = Set.of();

        /**
         * Level names are Strings, not an enum, so a misspelled level loads without error. The
         * empty default is the case the annotation describes.
         */
        @Comment({
                "Log levels to send to Discord console channel",
                "If empty, all levels are sent",
                "Valid levels: TRACE, DEBUG, INFO, WARN, ERROR, FATAL"
        })
        private Set<String> consoleLogLevels = Set.of();

        /**
         * Patterns are stored uncompiled, so an invalid regex is not rejected at load time. The
         * annotation's Java literal "\\\\w+" is written into the file as \\w+, and inside a
         * double-quoted YAML string that reads back as the regex \w+.
         */
        @Comment({
                "Regex patterns to filter console messages",
                "Messages matching these patterns will be modified or removed",
                "Example:",
                "- \"password=\\\\w+\" to replace passwords"
        })
        private Set<String> consoleRegexFilters = Set.of();

        /**
         * Plain accessors. Each returns the stored field, or the immutable default, without
         * copying.
         */
        public SharedConfigTypes.ChatSyncType getCommandLogType() {
            return commandLogType;
        }

        public String getCommandLogWebhookProfilePicture() {
            return commandLogWebhookProfilePicture;
        }

        public boolean isCommandLogUseSkinsRestorer() {
            return commandLogUseSkinsRestorer;
        }

        public SharedConfigTypes.Embed getCommandLogEmbed() {
            return commandLogEmbed;
        }

        public Set<String> getCommandLogBlacklist() {
            return commandLogBlacklist;
        }

        public boolean isBroadcastEnableTitle() {
            return broadcastEnableTitle;
        }

        public boolean isBroadcastUseEmbed() {
            return broadcastUseEmbed;
        }

        public SharedConfigTypes.Embed getBroadcastEmbed() {
            return broadcastEmbed;
        }

        public boolean isEnableLogs() {
            return enableLogs;
        }

        public Set<LogType> getLogTypes() {
            return logTypes;
        }

        public String getLoggingDiscordChannelId() {
            return loggingDiscordChannelId;
        }

        public String getLoggingWebhookUrl() {
            return loggingWebhookUrl;
        }

        public Set<String> getConsoleFilterOut() {
            return consoleFilterOut;
        }

        public Set<String> getConsoleLogLevels() {
            return consoleLogLevels;
        }

        public Set<String> getConsoleRegexFilters() {
            return consoleRegexFilters;
        }

        /**
         * Setters that replace one field each without validation.
         */
        public void setCommandLogType(SharedConfigTypes.ChatSyncType commandLogType) { this.commandLogType = commandLogType; }
        public void setCommandLogWebhookProfilePicture(String commandLogWebhookProfilePicture) { this.commandLogWebhookProfilePicture = commandLogWebhookProfilePicture; }
        public void setCommandLogUseSkinsRestorer(boolean commandLogUseSkinsRestorer) { this.commandLogUseSkinsRestorer = commandLogUseSkinsRestorer; }
        public void setCommandLogEmbed(SharedConfigTypes.Embed commandLogEmbed) { this.commandLogEmbed = commandLogEmbed; }
        public void setCommandLogBlacklist(Set<String> commandLogBlacklist) { this.commandLogBlacklist = commandLogBlacklist; }
        public void setBroadcastEnableTitle(boolean broadcastEnableTitle) { this.broadcastEnableTitle = broadcastEnableTitle; }
        public void setBroadcastUseEmbed(boolean broadcastUseEmbed) { this.broadcastUseEmbed = broadcastUseEmbed; }
        public void setBroadcastEmbed(SharedConfigTypes.Embed broadcastEmbed) { this.broadcastEmbed = broadcastEmbed; }
        public void setEnableLogs(boolean enableLogs) { this.enableLogs = enableLogs; }
        public void setLogTypes(Set<LogType> logTypes) { this.logTypes = logTypes; }
        public void setLoggingDiscordChannelId(String loggingDiscordChannelId) { this.loggingDiscordChannelId = loggingDiscordChannelId; }
        public void setLoggingWebhookUrl(String loggingWebhookUrl) { this.loggingWebhookUrl = loggingWebhookUrl; }
        public void setConsoleFilterOut(Set<String> consoleFilterOut) { this.consoleFilterOut = consoleFilterOut; }
    }

    /**
     * Settings for running console commands from Discord. This section has getters only, so its
     * values come from the field defaults or from whatever the loader writes into the fields.
     */
    @Configuration
    public static class Console {
        /**
         * Defaults to false, so command execution stays off until the file enables it.
         */
        @Comment({
                "Enable console command execution from Discord",
                "WARNING: This allows Discord users with proper roles to execute console commands"
        })
        private boolean enableCommandExecution = false;

        /**
         * Role IDs are Strings, matching the quoted examples. The default is an empty immutable
         * set.
         */
        @Comment({
                "Discord role IDs that are allowed to execute console commands",
                "Leave empty to deny all (safer default)",
                "Example:",
                "- '123456789012345678'",
                "- '987654321098765432'"
        })
        private Set<String> allowedRoles = Set.of();

        /**
         * Selects which of the two command sets below applies. Both sets are still loaded and kept
         * whatever this flag says.
         */
        @Comment({
                "Use whitelist mode for commands",
                "true = Only whitelisted commands are allowed",
                "false = All commands except blacklisted are allowed"
        })
        private boolean useWhitelist = true;

        /**
         * Four default entries, one of which ends in " *" for the wildcard form. Set.of gives no
         * iteration order, so a matcher cannot depend on which entry it checks first.
         */
        @Comment({
                "Whitelisted commands (only used if useWhitelist = true)",
                "Supports wildcards with *",
                "Examples:",
                "- 'list'",
                "- 'version'",
                "- 'whitelist *'",
                "- 'tps'"
        })
        private Set<String> whitelistedCommands = Set.of("list", "tps", "version", "whitelist *");

        /**
         * Five default entries, two of them wildcard forms ending in " *". Like the whitelist, the
         * default is immutable and unordered.
         */
        @Comment({
                "Blacklisted commands (only used if useWhitelist = false)",
                "Supports wildcards with *",
                "Recommended to always block:",
                "Examples:",
                "- 'op *'",
                "- 'deop *'",
                "- 'stop'",
                "- 'restart'"
        })
        private Set<String> blacklistedCommands = Set.of("op *", "deop *", "stop", "restart", "reload");

        @Comment("Send command execution feedback to Discord")
        private boolean sendCommandFeedback = true;

        /**
         * A plain int cap. Zero or negative values are not rejected here.
         */
        @Comment("Maximum number of feedback lines to send (prevents spam)")
        private int maxFeedbackLines = 10;

        /**
         * enableAuditLog and auditChannelId below are two separate settings. The class does not
         * link them, so the flag can be true while the channel ID is empty.
         */
        @Comment({
                "Enable audit logging of console commands",
                "Logs all command execution attempts to a separate channel"
        })
        private boolean enableAuditLog = true;

        @Comment({
                "Discord channel ID for audit logs",
                "Leave empty to disable audit logging"
        })
        private String auditChannelId = "";

        public boolean isEnableCommandExecution() {
            return enableCommandExecution;
        }

        public Set<String> getAllowedRoles() {
            return allowedRoles;
        }

        public boolean isUseWhitelist() {
            return useWhitelist;
        }

        public Set<String> getWhitelistedCommands() {
            return whitelistedCommands;
        }

        public Set<String> getBlacklistedCommands() {
            return blacklistedCommands;
        }

        public boolean isSendCommandFeedback() {
            return sendCommandFeedback;
        }

        public int getMaxFeedbackLines() {
            return maxFeedbackLines;
        }

        public boolean isEnableAuditLog() {
            return enableAuditLog;
        }

        public String getAuditChannelId() {
            return auditChannelId;
        }
    }

    /**
     * Proximity voice settings. This section has getters only, and its two ID fields are Strings
     * that default to empty.
     */
    @Configuration
    public static class Voice {

        @Comment("Category ID where voice channels will be created")
        private String category = "";

        @Comment("Lobby voice channel ID")
        private String lobby = "";

        /**
         * Distance in blocks as an int. No minimum or maximum is enforced in this class.
         */
        @Comment("Maximum distance for proximity (in blocks)")
        private int proximityDistance = 50;

        /**
         * The default of 20 ticks is one second at the server's nominal rate of 20 ticks per
         * second.
         */
        @Comment("Tick speed for updating voice channels (in ticks)")
        private int tickSpeed = 20;

        public String getCategory() {
            return category;
        }

        public String getLobby() {
            return lobby;
        }

        public int getProximityDistance() {
            return proximityDistance;
        }

        public int getTickSpeed() {
            return tickSpeed;
        }
    }

    /**
     * One stat channel definition. Stats reuses it for both of its entries, so a field added here
     * appears under each stat in the file.
     */
    @Configuration
    public static class CustomStat {

        /**
         * Has no initializer. An instance made with the no-argument constructor keeps channelId
         * null unless the loader sets it, while the three-argument constructor assigns it.
         */
        @Comment({
                "Channel ID for the stat (voice or text channel)",
                "Example: '123456789012345678'"
        })
        private String channelId;

        /**
         * Also has no initializer, so it is null after the no-argument constructor and set only by
         * the other constructor or the loader.
         */
        @Comment("Text to display in channel name (supports placeholders)")
        private String text;

        @Comment("Text to display in channel topic (text channels only, leave empty to skip)")
        private String topic = "";

        /**
         * A String rather than an enum. The loader accepts values other than the three that are
         * listed.
         */
        @Comment({
                "Update type: NAME_ONLY, TOPIC_ONLY, or BOTH",
                "NAME_ONLY = Update channel name only (default)",
                "TOPIC_ONLY = Update channel topic only (text channels)",
                "BOTH = Update both name and topic"
        })
        private String updateType = "NAME_ONLY";

        /**
         * Both zero and values below the stated minimum are stored as given. Any substitution of
         * the default or enforcement of the minimum happens where the value is used.
         */
        @Comment({
                "Update interval in seconds (0 = use default 300)",
                "Minimum: 60 seconds (Discord rate limits)"
        })
        private int updateIntervalSeconds = 0;

        /**
         * Java's default for an uninitialized boolean makes this false after the no-argument
         * constructor.
         */
        @Comment("Whether this stat is enabled")
        private boolean enabled;

        /**
         * Needed because declaring the three-argument constructor removes Java's implicit
         * no-argument one, and the loader creates configuration objects through a no-argument
         * constructor.
         */
        public CustomStat() {
        }

        /**
         * Field initializers run before this body, so topic, updateType and updateIntervalSeconds
         * keep "", "NAME_ONLY" and 0, while the three parameters fill the remaining fields.
         */
        public CustomStat(String channelId, String text, boolean enabled) {
            this.channelId = channelId;
            this.text = text;
            this.enabled = enabled;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getText() {
            return text;
        }

        public String getTopic() {
            return topic;
        }

        public String getUpdateType() {
            return updateType;
        }

        public int getUpdateIntervalSeconds() {
            return updateIntervalSeconds;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Holds the two stat channels. Each is a CustomStat built with an empty channel ID and enabled
     * set to true.
     */
    @Configuration
    public static class Stats {

        /**
         * The %v% token is stored literally, and the stat updater puts the current value in its
         * place.
         */
        @Comment("Player Count stat")
        private CustomStat playerCount = new CustomStat("", "Player Count: %v%", true);

        @Comment("Unique Players stat")
        private CustomStat uniquePlayersCount = new CustomStat("", "Unique players: %v%", true);

        public CustomStat getPlayerCount() {
            return playerCount;
        }

        public CustomStat getUniquePlayersCount() {
            return uniquePlayersCount;
        }

        public void setPlayerCount(CustomStat playerCount) { this.playerCount = playerCount; }
        public void setUniquePlayersCount(CustomStat uniquePlayersCount) { this.uniquePlayersCount = uniquePlayersCount; }

        // Backward compatibility
        @Deprecated
        public CustomStat playerCount() {
            return playerCount;
        }

        /**
         * Like playerCount() above, this older accessor returns the same object as its getter.
         */
        @Deprecated
        public CustomStat uniquePlayersCount() {
            return uniquePlayersCount;
        }

        /**
         * Returns this, so getStats().getStats().getPlayerCount() on the root reaches the same
         * CustomStat as getStats().getPlayerCount().
         */
        @Deprecated
        public Stats getStats() {
            return this;
        }
    }

    /**
     * Settings for linking a Minecraft player to a Discord account and keeping groups,
     * permissions, nickname and role in step.
     */
    @Configuration
    public static class Synchronization {

        @Comment("Change the Discord nickname for the user to their MC username")
        private boolean syncNickname = true;

        /**
         * addRole and roleId below are independent. The class stores an empty roleId even when
         * addRole is true.
         */
        @Comment("Whether to give a connected role to users")
        private boolean addRole = false;

        @Comment({
                "ID of the role",
                "Example: '123456789012345678'"
        })
        private String roleId = "";

        /**
         * The default is an empty immutable Set, so the commands have no guaranteed run order.
         * Set.of would reject two identical commands in a literal, and %p% is stored unexpanded.
         */
        @Comment({
                "Commands to be executed as Console when a player successfully connects their account.",
                "Example:",
                "- /say %p% has linked their account!",
                "- /give %p% diamond 1"
        })
        private Set<String> commands = Set.of();

        /**
         * Each entry is a SharedConfigTypes.SyncGroup read from the file. The lines starting with
         * # inside the annotation text are there to appear as comment lines in the generated file.
         */
        @Comment({
                "The groups to associate with roles",
                "#",
                "GROUP: Name of the MC group",
                "#",
                "ROLE: ID of the role",
                "#",
                "Authority: Whichever takes authority on deletion (DISCORD/MINECRAFT)",
                "# If DISCORD has authority and the MC group was removed from user, they will get the group again",
                "# If MINECRAFT has authority and the role was removed from user, they will get the role again",
                "# Example:",
                "# - group: vip",
                "#   role: '123456789012345678'",
                "#   authority: MINECRAFT"
        })
        private Set<SharedConfigTypes.SyncGroup> groups = Set.of();

        /**
         * Each entry is a SharedConfigTypes.SyncPermission read from the file. This set is stored
         * separately from the group set above.
         */
        @Comment({
                "Permissions to sync with roles",
                "#",
                "Permission: MC permission",
                "#",
                "ROLE: ID of the role",
                "#",
                "Authority: Whichever takes authority on deletion (DISCORD/MINECRAFT)",
                "# If DISCORD has authority and the permission was removed from user, they will get the permission again",
                "# If MINECRAFT has authority and the permission was removed from user, they will get the permission again",
                "# Example:",
                "# - permission: essentials.fly",
                "#   role: '123456789012345678'",
                "#   authority: MINECRAFT"
        })
        private Set<SharedConfigTypes.SyncPermission> permissions = Set.of();

        @Comment("Whether to resync everyone (online & offline) every x minutes")
        private boolean reSyncEveryonePeriodically = false;

        /**
         * A double measured in minutes, so fractional values fit. For example, 0.5 stands for 30
         * seconds and the default 10.0 for 600 seconds.
         */
        @Comment("Timer (in minutes) to resync everyone")
        private double reSyncEveryoneTimer = 10.0;

        public boolean isSyncNickname() {
            return syncNickname;
        }

        public boolean isAddRole() {
            return addRole;
        }

        public String getRoleId() {
            return roleId;
        }

        public Set<String> getCommands() {
            return commands;
        }

        public Set<SharedConfigTypes.SyncGroup> getGroups() {
            return groups;
        }

        public Set<SharedConfigTypes.SyncPermission> getPermissions() {
            return permissions;
        }

        public boolean isReSyncEveryonePeriodically() {
            return reSyncEveryonePeriodically;
        }

        public double getReSyncEveryoneTimer() {
            return reSyncEveryoneTimer;
        }

        public void setSyncNickname(boolean syncNickname) { this.syncNickname = syncNickname; }
        public void setAddRole(boolean addRole) { this.addRole = addRole; }
        public void setRoleId(String roleId) { this.roleId = roleId; }
        public void setCommands(Set<String> commands) { this.commands = commands; }
        public void setGroups(Set<SharedConfigTypes.SyncGroup> groups) { this.groups = groups; }
        public void setPermissions(Set<SharedConfigTypes.SyncPermission> permissions) { this.permissions = permissions; }
        public void setReSyncEveryonePeriodically(boolean reSyncEveryonePeriodically) { this.reSyncEveryonePeriodically = reSyncEveryonePeriodically; }
        public void setReSyncEveryoneTimer(double reSyncEveryoneTimer) { this.reSyncEveryoneTimer = reSyncEveryoneTimer; }

        // Backward compatibility
        @Deprecated
        public boolean syncNickname() {
            return syncNickname;
        }

        /**
         * Returns this, which lets older chains such as
         * getSynchronization().getSynchronizationSettings() reach the same object.
         */
        @Deprecated
        public Synchronization getSynchronizationSettings() {
            return this;
        }
    }

    /**
     * Holds both player reports and bug reports. That is why both deprecated section accessors
     * near the end return this same instance.
     */
    @Configuration
    public static class Reports {

        @Comment("Whether to send a title message for player reports")
        private boolean enableTitle = true;

        /**
         * Stored with its & formatting codes unconverted. Translation to colours happens where the
         * title is shown.
         */
        @Comment("Title message header")
        private String titleHeader = "&c&lReport!";

        @Comment("Title message caption")
        private String titleCaption = "&7%reporter% reported %reported%";

        /**
         * fadeIn and fadeOut are ints whose unit is not named here. The title display code decides
         * how to read them.
         */
        @Comment("Fade in time")
        private int fadeIn = 10;

        @Comment("Fade out time")
        private int fadeOut = 70;

        /**
         * Unlike the other embeds, this one puts %reported% in its second text and fills the
         * fourth text with "Server: %server%", using the same positional Embed constructor.
         */
        @Comment("Embed to be used when reports are sent to Discord")
        private SharedConfigTypes.Embed embed = new SharedConfigTypes.Embed(
                "New Report",
                "https://mc-heads.net/avatar/%reported%",
                "%reporter% has reported %reported% for: %reason%",
                "Server: %server%",
                "", "", "", "", "",
                false,
                List.of(
                        new SharedConfigTypes.EmbedField("Reason", "%reason%", false),
                        new SharedConfigTypes.EmbedField("Reporter", "%reporter%", false)
                ),
                255, 0, 0
        );

        @Comment("Allow to report offline players")
        private boolean allowOfflineReporting = true;

        @Comment("Allow staff to claim, resolve, and manage reports")
        private boolean enableReportManagement = true;

        @Comment("Allow staff to teleport to the server where a report was issued")
        private boolean enableTeleportToReport = true;

        /**
         * Holds zero by default, which the annotation defines as unlimited. Unlike the two
         * time-window limits, this cap is not tied to rateLimitTimeWindowSeconds.
         */
        @Comment("Maximum number of active reports a player can have (0 = unlimited)")
        private int maxReportsPerPlayer = 0;

        /**
         * With the defaults, one player can be reported at most 2 times and one reporter can file
         * at most 3 reports within the same 60-second window. Both limits share
         * rateLimitTimeWindowSeconds.
         */
        @Comment("Maximum number of times a player can be reported within the time window (0 = unlimited)")
        private int maxReportsAgainstPlayerPerTimeWindow = 2;

        @Comment("Maximum number of reports a reporter can make within the time window (0 = unlimited)")
        private int maxReportsByReporterPerTimeWindow = 3;

        @Comment("Time window in seconds for rate limiting reports (e.g., 60 seconds)")
        private int rateLimitTimeWindowSeconds = 60;

        @Comment("Whether to notify reporters when their report is resolved or rejected")
        private boolean notifyReportersOnResolution = true;

        // Bug Report Settings
        @Comment("Whether to send a title message for bug reports")
        private boolean bugReportEnableTitle = true;

        /**
         * The bug report title settings mirror the player report ones, but they have their own
         * defaults and no & codes.
         */
        @Comment("Bug report title message header")
        private String bugReportTitleHeader = "Bug report";

        @Comment("Bug report title message caption")
        private String bugReportTitleCaption = "%reporter% -> %bug%";

        /**
         * These defaults of 2 and 5 use the same unnamed unit as fadeIn and fadeOut, so they give
         * a much shorter title than the 10 and 70 used for player reports.
         */
        @Comment("Bug report fade in time")
        private int bugReportFadeIn = 2;

        @Comment("Bug report fade out time")
        private int bugReportFadeOut = 5;

        /**
         * Uses %uuid% and %bug% rather than the %reported% and %reason% tokens of the player
         * report embed.
         */
        @Comment("Embed to be used when bug reports are sent to Discord")
        private SharedConfigTypes.Embed bugReportEmbed = new SharedConfigTypes.Embed(
                "New Bug Report",
                "https://mc-heads.net/avatar/%uuid%",
                "You have received a new bug report! Information:",
                "", "", "", "", "", "",
                false,
                List.of(
                        new SharedConfigTypes.EmbedField("Reporter", "%reporter%", false),
                        new SharedConfigTypes.EmbedField("Bug", "%bug%", false)
                ),
                255, 0, 0
        );

        // Getters
        public boolean isEnableTitle() {
            return enableTitle;
        }

        public String getTitleHeader() {
            return titleHeader;
        }

        public String getTitleCaption() {
            return titleCaption;
        }

        public int getFadeIn() {
            return fadeIn;
        }

        public int getFadeOut() {
            return fadeOut;
        }

        public SharedConfigTypes.Embed getEmbed() {
            return embed;
        }

        public boolean isAllowOfflineReporting() {
            return allowOfflineReporting;
        }

        public boolean isEnableReportManagement() {
            return enableReportManagement;
        }

        public boolean isEnableTeleportToReport() {
            return enableTeleportToReport;
        }

        public int getMaxReportsPerPlayer() {
            return maxReportsPerPlayer;
        }

        public int getMaxReportsAgainstPlayerPerTimeWindow() {
            return maxReportsAgainstPlayerPerTimeWindow;
        }

        public int getMaxReportsByReporterPerTimeWindow() {
            return maxReportsByReporterPerTimeWindow;
        }

        public int getRateLimitTimeWindowSeconds() {
            return rateLimitTimeWindowSeconds;
        }

        public boolean isNotifyReportersOnResolution() {
            return notifyReportersOnResolution;
        }

        public boolean isBugReportEnableTitle() {
            return bugReportEnableTitle;
        }

        public String getBugReportTitleHeader() {
            return bugReportTitleHeader;
        }

        public String getBugReportTitleCaption() {
            return bugReportTitleCaption;
        }

        public int getBugReportFadeIn() {
            return bugReportFadeIn;
        }

        public int getBugReportFadeOut() {
            return bugReportFadeOut;
        }

        public SharedConfigTypes.Embed getBugReportEmbed() {
            return bugReportEmbed;
        }

        /**
         * Setters replace one field each, with no validation.
         */
        public void setEnableTitle(boolean enableTitle) { this.enableTitle = enableTitle; }
        public void setTitleHeader(String titleHeader) { this.titleHeader = titleHeader; }
        public void setTitleCaption(String titleCaption) { this.titleCaption = titleCaption; }
        public void setFadeIn(int fadeIn) { this.fadeIn = fadeIn; }
        public void setFadeOut(int fadeOut) { this.fadeOut = fadeOut; }
        public void setEmbed(SharedConfigTypes.Embed embed) { this.embed = embed; }
        public void setAllowOfflineReporting(boolean allowOfflineReporting) { this.allowOfflineReporting = allowOfflineReporting; }
        public void setEnableReportManagement(boolean enableReportManagement) { this.enableReportManagement = enableReportManagement; }
        public void setEnableTeleportToReport(boolean enableTeleportToReport) { this.enableTeleportToReport = enableTeleportToReport; }
        public void setMaxReportsPerPlayer(int maxReportsPerPlayer) { this.maxReportsPerPlayer = maxReportsPerPlayer; }
        public void setMaxReportsAgainstPlayerPerTimeWindow(int maxReportsAgainstPlayerPerTimeWindow) { this.maxReportsAgainstPlayerPerTimeWindow = maxReportsAgainstPlayerPerTimeWindow; }
        public void setMaxReportsByReporterPerTimeWindow(int maxReportsByReporterPerTimeWindow) { this.maxReportsByReporterPerTimeWindow = maxReportsByReporterPerTimeWindow; }
        public void setRateLimitTimeWindowSeconds(int rateLimitTimeWindowSeconds) { this.rateLimitTimeWindowSeconds = rateLimitTimeWindowSeconds; }
        public void setBugReportEnableTitle(boolean bugReportEnableTitle) { this.bugReportEnableTitle = bugReportEnableTitle; }
        public void setBugReportTitleHeader(String bugReportTitleHeader) { this.bugReportTitleHeader = bugReportTitleHeader; }
        public void setBugReportTitleCaption(String bugReportTitleCaption) { this.bugReportTitleCaption = bugReportTitleCaption; }
        public void setBugReportFadeIn(int bugReportFadeIn) { this.bugReportFadeIn = bugReportFadeIn; }
        public void setBugReportFadeOut(int bugReportFadeOut) { this.bugReportFadeOut = bugReportFadeOut; }
        public void setBugReportEmbed(SharedConfigTypes.Embed bugReportEmbed) { this.bugReportEmbed = bugReportEmbed; }

        // Backward compatibility
        @Deprecated
        public boolean enableTitle() { return enableTitle; }
        /**
         * Each of these deprecated accessors returns exactly the field behind its get or is
         * counterpart, so switching a caller to the new name does not change its result.
         */
        @Deprecated
        public String titleHeader() { return titleHeader; }
        @Deprecated
        public String titleCaption() { return titleCaption; }
        @Deprecated
        public int fadeIn() { return fadeIn; }
        @Deprecated
        public int fadeOut() { return fadeOut; }
        @Deprecated
        public SharedConfigTypes.Embed embed() { return embed; }
        @Deprecated
        public boolean allowOfflineReporting() { return allowOfflineReporting; }
        @Deprecated
        public boolean enableReportManagement() { return enableReportManagement; }
        @Deprecated
        public boolean enableTeleportToReport() { return enableTeleportToReport; }
        @Deprecated
        public int maxReportsPerPlayer() { return maxReportsPerPlayer; }
        @Deprecated
        public int maxReportsAgainstPlayerPerTimeWindow() { return maxReportsAgainstPlayerPerTimeWindow; }
        @Deprecated
        public int maxReportsByReporterPerTimeWindow() { return maxReportsByReporterPerTimeWindow; }
        @Deprecated
        public int rateLimitTimeWindowSeconds() { return rateLimitTimeWindowSeconds; }
        /**
         * Both section aliases return this, because player and bug report settings live in one
         * class.
         */
        @Deprecated
        public Reports getReportingSettings() { return this; }
        @Deprecated
        public Reports getBugReportingSettings() { return this; }
        /**
         * Builds a fixed immutable map on every call and reads no field, so no setting in the file
         * changes the result.
         */
        @Deprecated
        public Map<String, String> getReportCommands() {
            return Map.of("reportbug", "reportbug", "report", "report");
        }
    }

    /**
     * Command rewards for message and voice milestones and for linking and unlinking an account.
     * All commands are stored as plain text with their placeholders unexpanded.
     */
    @Configuration
    public static class Rewards {
        /**
         * Milestone keys are Strings such as "100", so the code that checks progress must parse
         * them. A non-numeric key is not rejected here, and each milestone maps to exactly one
         * command.
         */
        @Comment("Commands to be executed when a player reaches a certain text message milestone")
        private Map<String, String> textMessageRewards = Map.of("100", "give %p% diamond 1");

        /**
         * Keys count minutes, so "60" stands for one hour of voice time. Like the text rewards,
         * each milestone holds one command string.
         */
        @Comment("Commands to be executed when a player reaches a certain voice message minute milestone")
        private Map<String, String> voiceMessageRewards = Map.of("60", "give %p% diamond 1"); // 60 minutes

        /**
         * A long measured in seconds. The default 300L is a check every five minutes.
         */
        @Comment("The period to check for rewards in (in seconds)")
        private long rewardCheckPeriod = 300L;

        /**
         * Lists keep their order and, unlike the Sets elsewhere in this file, may hold the same
         * command more than once.
         */
        @Comment("Commands to be executed when a player links their Discord account (use %p% for player name, %uuid% for UUID)")
        private List<String> linkRewards = List.of("give %p% diamond 5");

        /**
         * Same rules as linkRewards. The two lists are independent, and unlinking does not undo a
         * link reward unless a command here does so.
         */
        @Comment("Commands to be executed when a player unlinks their Discord account (use %p% for player name, %uuid% for UUID)")
        private List<String> unlinkRewards = List.of("clear %p%");

        public Map<String, String> getTextMessageRewards() {
            return textMessageRewards;
        }

        public Map<String, String> getVoiceMessageRewards() {
            return voiceMessageRewards;
        }

        public long getRewardCheckPeriod() {
            return rewardCheckPeriod;
        }

        public List<String> getLinkRewards() {
            return linkRewards;
        }

        public List<String> getUnlinkRewards() {
            return unlinkRewards;
        }

        public void setTextMessageRewards(Map<String, String> textMessageRewards) { this.textMessageRewards = textMessageRewards; }
        public void setVoiceMessageRewards(Map<String, String> voiceMessageRewards) { this.voiceMessageRewards = voiceMessageRewards; }
        public void setRewardCheckPeriod(long rewardCheckPeriod) { this.rewardCheckPeriod = rewardCheckPeriod; }
        public void setLinkRewards(List<String> linkRewards) { this.linkRewards = linkRewards; }
        public void setUnlinkRewards(List<String> unlinkRewards) { this.unlinkRewards = unlinkRewards; }
    }

    /**
     * Join checks for players. It covers duplicate names, effects while unauthorized, and required
     * or blocked Discord roles.
     */
    @Configuration
    public static class Authorization {

        @Comment("Whether to deny a player from joining if a player with the same name is already online.")
        private boolean denyJoinIfAlreadyOn = true;

        @Comment("Whether to apply potion effects to unauthorized players")
        private boolean applyEffects = true;

        /**
         * Effect names are Strings and are not checked against the server's effect types when the
         * file loads.
         */
        @Comment({
                "List of effects to apply to players, list found here: https://hub.spigotmc.org/javadocs/spigot/org/bukkit/potion/PotionEffectType.html"
        })
        private Set<String> potionEffects = Set.of("BLINDNESS");

        @Comment({
                "List of required roles to be able to play",
                "Example:",
                "- '123456789012345678'",
                "- '987654321098765432'"
        })
        private Set<String> requiredRoles = Set.of();

        /**
         * A String defaulting to "ANY". This class does not restrict it to the listed words.
         */
        @Comment({
                "Requirement type of roles (ALL, ANY, NONE)",
                "ALL = you need all above roles to play",
                "ANY = you need at least one"
        })
        private String requirementType = "ANY";

        /**
         * Role IDs are Strings. This set is kept apart from requiredRoles, and how the two are
         * weighed against each other is decided where they are read.
         */
        @Comment({
                "List of blacklisted roles",
                "Example:",
                "- '123456789012345678'"
        })
        private Set<String> blackListedRoles = Set.of();

        public boolean isDenyJoinIfAlreadyOn() {
            return denyJoinIfAlreadyOn;
        }

        public boolean isApplyEffects() {
            return applyEffects;
        }

        public Set<String> getPotionEffects() {
            return potionEffects;
        }

        public Set<String> getRequiredRoles() {
            return requiredRoles;
        }

        public String getRequirementType() {
            return requirementType;
        }

        public Set<String> getBlackListedRoles() {
            return blackListedRoles;
        }

        public void setDenyJoinIfAlreadyOn(boolean denyJoinIfAlreadyOn) { this.denyJoinIfAlreadyOn = denyJoinIfAlreadyOn; }
        public void setApplyEffects(boolean applyEffects) { this.applyEffects = applyEffects; }
        public void setPotionEffects(Set<String> potionEffects) { this.potionEffects = potionEffects; }
        public void setRequiredRoles(Set<String> requiredRoles) { this.requiredRoles = requiredRoles; }
        public void setRequirementType(String requirementType) { this.requirementType = requirementType; }
        public void setBlackListedRoles(Set<String> blackListedRoles) { this.blackListedRoles = blackListedRoles; }

        // Backward compatibility
        @Deprecated
        public boolean denyJoinIfAlreadyOn() {
            return denyJoinIfAlreadyOn;
        }

        /**
         * Same value as isApplyEffects.
         */
        @Deprecated
        public boolean applyEffects() {
            return applyEffects;
        }

        /**
         * Returns this, so getAuthorization().getAuthorizationSettings() reaches the same object.
         */
        @Deprecated
        public Authorization getAuthorizationSettings() {
            return this;
        }
    }

    /**
     * Settings for sharing items, inventories and ender chests as rendered images. The section has
     * getters only.
     */
    @Configuration
    public static class InteractiveChat {
        @Comment("Enable [item] placeholder to share items in Discord")
        private boolean enableItemPlaceholder = true;

        @Comment("Enable [inv] placeholder to share inventory in Discord")
        private boolean enableInventoryPlaceholder = true;

        @Comment("Enable [enderchest] placeholder to share ender chest in Discord")
        private boolean enableEnderChestPlaceholder = true;

        /**
         * A String, so values other than the three listed load without error.
         */
        @Comment({
                "Image upload method",
                "ATTACHMENT = Upload as Discord attachment (recommended)",
                "IMGUR = Upload to Imgur and embed link (requires API key)",
                "DIRECT = Encode as base64 data URL (not recommended for large images)"
        })
        private String imageUploadMethod = "ATTACHMENT";

        @Comment("Imgur API client ID (required if using IMGUR upload method)")
        private String imgurClientId = "";

        @Comment("Show item tooltips in generated images")
        private boolean showTooltip = true;

        @Comment("Maximum number of items to render in inventory view")
        private int maxInventoryItems = 54;

        /**
         * The 1-100 range is only documented and not enforced when the value is stored.
         */
        @Comment("Image quality (1-100, higher = better quality but larger file size)")
        private int imageQuality = 90;

        /**
         * imageCacheMinutes and maxCacheSizeMB are separate limits, one on age in minutes and one
         * on total size in megabytes.
         */
        @Comment("Cache generated images for faster repeated access (in minutes, 0 = disabled)")
        private int imageCacheMinutes = 30;

        @Comment("Maximum image cache size (in MB)")
        private int maxCacheSizeMB = 50;

        /**
         * Stored as text including the leading "#". Parsing it into a colour is left to the
         * renderer.
         */
        @Comment("Background color for item images (hex color)")
        private String itemBackgroundColor = "#8B8B8B";

        @Comment("Show enchantment glint on enchanted items")
        private boolean showEnchantmentGlint = true;

        @Comment("Render item durability bar")
        private boolean showDurabilityBar = true;

        @Comment("Show item count (stack size) on items")
        private boolean showItemCount = true;

        /**
         * itemRenderSize is an int number of pixels, and inventoryRenderScale below is a separate
         * double multiplier. This class does not relate the two.
         */
        @Comment("Item render size in pixels (larger = higher quality but bigger file)")
        private int itemRenderSize = 256;

        @Comment("Inventory render scale (1.0 = normal, 2.0 = double size, 3.0 = triple size for crisp quality)")
        private double inventoryRenderScale = 3.0;

        @Comment("Font to use for tooltips (MINECRAFT or SYSTEM)")
        private String tooltipFont = "MINECRAFT";

        @Comment("Enable resource pack support for custom textures")
        private boolean enableResourcePacks = true;

        @Comment("Download official Minecraft assets for rendering (required for first run)")
        private boolean downloadMinecraftAssets = true;

        /**
         * Measured in whole seconds, with 3 as the default.
         */
        @Comment({
                "Cooldown for placeholder usage in seconds",
                "0 = no cooldown, prevents spam"
        })
        private int placeholderCooldown = 3;

        @Comment("Send error messages to player if placeholder fails")
        private boolean sendErrorMessages = true;

        public boolean isEnableItemPlaceholder() {
            return enableItemPlaceholder;
        }

        public boolean isEnableInventoryPlaceholder() {
            return enableInventoryPlaceholder;
        }

        public boolean isEnableEnderChestPlaceholder() {
            return enableEnderChestPlaceholder;
        }

        public String getImageUploadMethod() {
            return imageUploadMethod;
        }

        public String getImgurClientId() {
            return imgurClientId;
        }

        public boolean isShowTooltip() {
            return showTooltip;
        }

        public int getMaxInventoryItems() {
            return maxInventoryItems;
        }

        public int getImageQuality() {
            return imageQuality;
        }

        public int getImageCacheMinutes() {
            return imageCacheMinutes;
        }

        public int getMaxCacheSizeMB() {
            return maxCacheSizeMB;
        }

        public String getItemBackgroundColor() {
            return itemBackgroundColor;
        }

        public boolean isShowEnchantmentGlint() {
            return showEnchantmentGlint;
        }

        public boolean isShowDurabilityBar() {
            return showDurabilityBar;
        }

        public boolean isShowItemCount() {
            return showItemCount;
        }

        public int getItemRenderSize() {
            return itemRenderSize;
        }

        public double getInventoryRenderScale() {
            return inventoryRenderScale;
        }

        public String getTooltipFont() {
            return tooltipFont;
        }

        public boolean isEnableResourcePacks() {
            return enableResourcePacks;
        }

        public boolean isDownloadMinecraftAssets() {
            return downloadMinecraftAssets;
        }

        public int getPlaceholderCooldown() {
            return placeholderCooldown;
        }

        public boolean isSendErrorMessages() {
            return sendErrorMessages;
        }
    }

    /**
     * Ban sync settings in both directions. The section has getters only, and all its modes are
     * stored as Strings or booleans.
     */
    @Configuration
    public static class BanSync {
        @Comment("Sync Minecraft bans to Discord (ban in MC → ban in Discord)")
        private boolean syncMinecraftToDiscord = true;

        @Comment("Sync Discord bans to Minecraft (ban in Discord → ban in MC)")
        private boolean syncDiscordToMinecraft = true;

        /**
         * A String defaulting to "BOTH", not an enum, so an unlisted value loads without error.
         */
        @Comment({
                "Authority for ban conflicts",
                "MINECRAFT = Minecraft bans take priority",
                "DISCORD = Discord bans take priority",
                "BOTH = Keep both bans active"
        })
        private String authority = "BOTH";

        @Comment("Only sync bans for players with linked accounts")
        private boolean requireLinking = true;

        /**
         * If %reason% is replaced by the ban reason, a Minecraft ban for "griefing" produces
         * "Banned from Minecraft: griefing".
         */
        @Comment("Ban reason format when syncing from Minecraft to Discord")
        private String minecraftBanFormat = "Banned from Minecraft: %reason%";

        @Comment("Ban reason format when syncing from Discord to Minecraft")
        private String discordBanFormat = "Banned from Discord: %reason%";

        @Comment("Default ban reason if none provided")
        private String defaultBanReason = "Banned by server";

        @Comment("Send ban notifications to staff channel")
        private boolean notifyStaffChannel = true;

        @Comment({
                "Discord channel ID for ban notifications (leave empty to disable)"
        })
        private String staffChannelId = "";

        /**
         * An empty String by default. Which Discord ban mechanism applies is decided where this ID
         * is read.
         */
        @Comment({
                "Instead of Discord guild ban, assign a 'Banned' role",
                "Leave empty to use actual Discord bans",
                "Role ID example: '123456789012345678'"
        })
        private String bannedRoleId = "";

        @Comment({
                "Remove other roles when assigning banned role"
        })
        private boolean removeOtherRoles = false;

        /**
         * Ordered lists, so the commands run in the order written. Their %player% and %reason%
         * tokens are stored unexpanded.
         */
        @Comment({
                "Commands to execute when syncing Discord ban to Minecraft",
                "Placeholders: %player%, %reason%",
                "Example: 'ban %player% %reason%'"
        })
        private List<String> onDiscordBanCommands = List.of();

        @Comment({
                "Commands to execute when syncing Discord unban to Minecraft",
                "Placeholders: %player%",
                "Example: 'unban %player%'"
        })
        private List<String> onDiscordUnbanCommands = List.of();

        /**
         * Its first text is the %title% token, so the heading comes from whoever fills the
         * placeholders. It also differs from the other embeds in passing true for the boolean
         * argument and in mixing true and false across its five fields.
         */
        @Comment("Embed to be used for staff ban notifications")
        private SharedConfigTypes.Embed staffNotificationEmbed = new SharedConfigTypes.Embed(
                "%title%",
                "",
                "",
                "Ban Sync",
                "",
                "", "", "", "",
                true,
                List.of(
                        new SharedConfigTypes.EmbedField("Player UUID", "%player_uuid%", true),
                        new SharedConfigTypes.EmbedField("Discord ID", "%discord_id%", true),
                        new SharedConfigTypes.EmbedField("Reason", "%reason%", false),
                        new SharedConfigTypes.EmbedField("Banned By", "%banned_by%", true),
                        new SharedConfigTypes.EmbedField("Source", "%source%", true)
                ),
                255, 0, 0
        );

        public boolean isSyncMinecraftToDiscord() {
            return syncMinecraftToDiscord;
        }

        public boolean isSyncDiscordToMinecraft() {
            return syncDiscordToMinecraft;
        }

        public String getAuthority() {
            return authority;
        }

        public boolean isRequireLinking() {
            return requireLinking;
        }

        public String getMinecraftBanFormat() {
            return minecraftBanFormat;
        }

        public String getDiscordBanFormat() {
            return discordBanFormat;
        }

        public String getDefaultBanReason() {
            return defaultBanReason;
        }

        public boolean isNotifyStaffChannel() {
            return notifyStaffChannel;
        }

        public String getStaffChannelId() {
            return staffChannelId;
        }

        public String getBannedRoleId() {
            return bannedRoleId;
        }

        public boolean isRemoveOtherRoles() {
            return removeOtherRoles;
        }

        public List<String> getOnDiscordBanCommands() {
            return onDiscordBanCommands;
        }

        public List<String> getOnDiscordUnbanCommands() {
            return onDiscordUnbanCommands;
        }

        public SharedConfigTypes.Embed getStaffNotificationEmbed() {
            return staffNotificationEmbed;
        }
    }

    /**
     * Each section is constructed eagerly, so every default is in place before the loader
     * overwrites whatever the file contains.
     */
    @Comment("Chat synchronization settings")
    private ChatSync chatSync = new ChatSync();

    @Comment("Event notification settings (command log, broadcasts, logging)")
    private Events events = new Events();

    @Comment("Console command execution settings")
    private Console console = new Console();

    @Comment("Voice proximity settings")
    private Voice voice = new Voice();

    @Comment("Statistics channel settings")
    private Stats stats = new Stats();

    @Comment("Group and permission synchronization settings")
    private Synchronization synchronization = new Synchronization();

    @Comment("Player and bug reporting settings")
    private Reports reports = new Reports();

    @Comment("Rewards system settings")
    private Rewards rewards = new Rewards();

    @Comment("Authorization and required linking settings")
    private Authorization authorization = new Authorization();

    @Comment("Interactive Chat settings for item/inventory sharing")
    private InteractiveChat interactiveChat = new InteractiveChat();

    @Comment("Ban synchronization settings")
    private BanSync banSync = new BanSync();

    /**
     * Section getters return the live section object, so changes made through a section's setters
     * show up through the root.
     */
    public ChatSync getChatSync() {
        return chatSync;
    }

    public Events getEvents() {
        return events;
    }

    public Console getConsole() {
        return console;
    }

    public Voice getVoice() {
        return voice;
    }

    public Stats getStats() {
        return stats;
    }

    public Synchronization getSynchronization() {
        return synchronization;
    }

    public Reports getReports() {
        return reports;
    }

    public Rewards getRewards() {
        return rewards;
    }

    public Authorization getAuthorization() {
        return authorization;
    }

    public InteractiveChat getInteractiveChat() {
        return interactiveChat;
    }

    public BanSync getBanSync() {
        return banSync;
    }

    /**
     * Replace a whole section at once. A replacement made with the section's no-argument
     * constructor brings back all of that section's defaults.
     */
    public void setChatSync(ChatSync chatSync) {
        this.chatSync = chatSync;
    }

    public void setEvents(Events events) {
        this.events = events;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    public void setSynchronization(Synchronization synchronization) {
        this.synchronization = synchronization;
    }

    public void setReports(Reports reports) {
        this.reports = reports;
    }

    public void setRewards(Rewards rewards) {
        this.rewards = rewards;
    }

    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }
}
