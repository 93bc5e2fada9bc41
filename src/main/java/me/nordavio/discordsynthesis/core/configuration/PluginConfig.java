/*
 * Describes one flat YAML configuration schema that ConfigLib reads and writes. Each private field
 * is a top-level key, and its initializer gives the default value. Each @Comment text becomes
 * comment lines in the file, and each nested @Configuration record becomes a section whose
 * components are its keys. Because the records are immutable, changing a nested setting means
 * building a new record and passing it to a setter such as setEnabledModules or setChannels.
 * Hand-written getters expose every field, and two lookup methods search serverChannels by server
 * name, ignoring case. The class is marked @Deprecated, as are its nested types, fields and
 * methods.
 */
package me.nordavio.discordsynthesis.core.configuration;

import de.exlll.configlib.Comment;
import de.exlll.configlib.Configuration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
@Configuration
public final class PluginConfig {

    /**
     * ConfigLib stores enum values in YAML by constant name, so renaming a constant no longer
     * matches values already written in files.
     */
    @Deprecated
    public enum LogType {
        CONSOLE, DISCORD_TEXT, DISCORD_WEBHOOK
    }

    @Deprecated
    public enum CommandResponseType {
        TEXT, EMBED
    }

    /**
     * The components are positional, so the constructor call in enabledModules must list the
     * eighteen flags in exactly this order. Adding a component means adding an argument at the
     * matching position there.
     */
    @Deprecated
    @Configuration
    public record Module(
            boolean chatSync,
            boolean commandLog,
            boolean serverStatus,
            boolean console,
            boolean playerLeaveAndJoin,
            boolean deathLog,
            boolean synchronization,
            boolean stats,
            boolean voiceProximity,
            boolean reporting,
            boolean broadcasting,
            boolean bugReport,
            boolean linkRequired,
            boolean serverSwitch,
            boolean authorization,
            boolean discordCommand,
            boolean rewards,
            boolean advancements
    ) {}

    @Deprecated
    @Comment("Prefix for the plugin")
    private String prefix = "&cDiscord&7Synthesis &7> ";

    @Deprecated
    @Comment({"SPIGOT ONLY", "Whether to run in Proxy mode where everything gets forwarded to the proxy directly"})
    private boolean isProxyMode = false;

    @Deprecated
    @Comment({"SPIGOT ONLY", "For proxy mode, the server name to be used"})
    private String serverName = "lobby";

    /**
     * Read against Module's component order: chatSync through deathLog are true, synchronization
     * through authorization are false, discordCommand is true, and rewards and advancements are
     * false.
     */
    @Deprecated
    @Comment("Enabled DiscordSynthesis Modules")
    private Module enabledModules = new Module(
            true,
            true,
            true,
            true,
            true,
            true,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            false,
            true,
            false,
            false
    );

    /**
     * getBotToken returns this value as-is; nothing in this class checks its format.
     */
    @Deprecated
    @Comment("Token of your discord bot to connect")
    private String botToken = "[TOKEN]";

    /**
     * ChannelsConfig.Channel is built positionally from eleven values, and its component order is
     * defined in ChannelsConfig, not here.
     */
    @Deprecated
    @Comment("Discord Channel IDs")
    private ChannelsConfig.Channel channels = new ChannelsConfig.Channel(
            "[ID]",
            "[ID]",
            "[ID]",
            "[ID]",
            "[ID]",
            "[ID]",
            "[ID]",
            "[ID]",
            "[ID]",
            "[ID]",
            "[ID]"
    );

    /**
     * List.of makes the default list unmodifiable, so adding a server mapping means building a new
     * list and passing it to setServerChannels. getServerChannelMapping and
     * hasServerChannelMapping both walk this list.
     */
    @Deprecated
    @Comment({"Server-specific Discord Channel IDs", 
              "Configure Discord channels for each individual server"})
    private List<ChannelsConfig.ServerChannelMapping> serverChannels = List.of(
            new ChannelsConfig.ServerChannelMapping(
                    "lobby",
                    "[ID]",
                    "[ID]",
                    "[ID]",
                    "[ID]",
                    "[ID]"
            )
    );

    /**
     * The record has two CommandResponseType components with paired values. responseType chooses
     * between response and embed, and messageType chooses between textMessage and messageEmbed.
     */
    @Deprecated
    @Configuration
    public record CustomCommand(
            String name,
            String description,
            String response,
            String command,
            Set<CustomCommandParameter> parameters,
            CommandResponseType responseType,
            SharedConfigTypes.Embed embed,
            boolean sendToChannel,
            CommandResponseType messageType,
            String textMessage,
            SharedConfigTypes.Embed messageEmbed,
            String channelID
    ) {}

    /**
     * Record equality compares all three components, so Set.of in a default throws
     * IllegalArgumentException when given two identical parameters.
     */
    @Deprecated
    @Configuration
    public record CustomCommandParameter(
            String name,
            String description,
            boolean isRequired
    ) {}

    /**
     * In the default command, the parameter name param1 matches the %param1% token in response and
     * in the embed field value. The command string itself contains no token.
     */
    @Deprecated
    @Comment({"Custom commands that your Discord Synthesis bot can execute",
            "#",
            "Name: Name of the command",
            "#",
            "Description: Description of your command to be shown in Discord",
            "#",
            "Response: Response text to the user executing the command in Discord (when using TEXT type)",
            "#",
            "Command: Minecraft command to be executed as console when this command is used",
            "#",
            "Parameters: Parameters of your command to be referenced in Command or in Response",
            "#",
            "Response Type: Type of response (EMBED or TEXT)",
            "#",
            "Embed: Embed to send instead of TEXT",
            "#",
            "# All settings below are about sending a response message to a channel in your server, NOT to be confused with a response to the player like above.",
            "#",
            "Send to channel: whether to send a response message to a specified channel in your server",
            "#",
            "Channel ID: The id of the channel to send message to",
            "#",
            "Message Type: Type of response (EMBED or TEXT)",
            "#",
            "Text Message: Text of the message to send in the Channel specified above (when using TEXT type)",
            "#",
            "Message Embed: Embed to send instead of TEXT"})
    private List<CustomCommand> customCommands = List.of(
            new CustomCommand(
                    "test",
                    "Sample command description",
                    "Test command is working! Entered parameter is: %param1%",
                    "say Hello, this is a test!",
                    Set.of(new CustomCommandParameter("param1", "Test parameter 1", true)),
                    CommandResponseType.TEXT,
                    new SharedConfigTypes.Embed(
                            "Test Title", "", "Test Description", "", "", Map.of("First Field", "%param1%"), 255, 0, 0
                    ),
                    false,
                    CommandResponseType.TEXT,
                    "Message here",
                    new SharedConfigTypes.Embed(
                            "Test Title", "", "Test Description", "", "", Map.of("First Field", "%param1%"), 255, 0, 0
                    ),
                    "[ID]"
            )
    );

    @Deprecated
    @Configuration
    public record ItemPlaceholderSettings(
            String itemPlaceholderPrefix,
            String itemPlaceholderFormat
    ) {}

    @Deprecated
    private ItemPlaceholderSettings itemPlaceholderSettings = new ItemPlaceholderSettings(
            "[item]",
            "%item%"
    );

    @Deprecated
    @Comment("Whether to change the bots playing status or not")
    private boolean changeBotStatus = true;

    /**
     * The status is stored as a plain String, and setActivityStatus accepts any text, so the
     * listed options are not checked by this class.
     */
    @Deprecated
    @Comment("OPTIONS: ONLINE, IDLE, DND, INVISIBLE")
    private String activityStatus = "ONLINE";

    @Deprecated
    @Comment("The status to set to the bot")
    private String botStatus = "%players% players are currently online!";

    /**
     * setStatusTypeId stores any int, and this class does not enforce the range listed in the
     * comment.
     */
    @Deprecated
    @Comment({
            "0 (PLAYING) = Represents a normal activity, represented as Playing Half-Life 3 for example.",
            "1 (STREAMING) = Represents streaming an activity, represented as Streaming Half-Life 3 for example.",
            "2 (LISTENING) = Represents listening to an application, represented as Listening to Half-Life 3 for example.",
            "3 (WATCHING) = Represents watching an application, represented as Watching Half-Life 3, for example.",
            "4 (CUSTOM) = Represents a custom status, represented as just the status text.",
            "5 (COMPETING) = Represents competing in something, represented as Competing in Half-Life 3, for example."
    })
    private int statusTypeId = 0;

    /**
     * Set.of gives an unmodifiable default with no defined iteration order.
     */
    @Deprecated
    @Comment("Commands not to log in Discord")
    private Set<String> commandLogBlacklist = Set.of("register", "login", "changepass");

    /**
     * maxCharacters and cooldown are plain ints, and no bounds are checked in this class.
     */
    @Deprecated
    @Configuration
    public record ChatSyncSetting(
            SharedConfigTypes.ChatSyncType type,
            String rankValue,
            Set<String> blacklist,
            int maxCharacters,
            String webhookProfilePicture,
            boolean useSkinsRestorer,
            boolean usePrefix,
            String prefix,
            boolean useChannels,
            Map<String, String> channelIds,
            SharedConfigTypes.Embed embed,
            int cooldown
    ) {}

    /**
     * channelIds is copied into a HashMap, unlike the defaults built with Map.of, so this one map
     * stays modifiable. Map.of in the embed gives its two fields no defined iteration order.
     */
    @Deprecated
    @Comment({"Chat sync settings",
            "Note: Webhook URLs are automatically created - no need to configure them manually"})
    private ChatSyncSetting chatSyncSettings = new ChatSyncSetting(
            SharedConfigTypes.ChatSyncType.TEXT,
            "GROUP_NAME",
            Set.of("@everyone", "@here"),
            2000,
            "https://mc-heads.net/avatar/%uuid%",
            false,
            false,
            "!",
            false,
            new HashMap<>(Map.of("NAME", "ID")),
            new SharedConfigTypes.Embed(
                    "New Chat log", "https://mc-heads.net/avatar/%uuid%", "This player has sent a message", "", "",
                    Map.of("Player", "%player%", "Message", "%message%"), 255, 0, 0
            ),
            2
    );

    /**
     * The record shares type, webhookProfilePicture, useSkinsRestorer and embed with
     * ChatSyncSetting, and adds a webhookUrl component.
     */
    @Deprecated
    @Configuration
    public record CommandLogSetting(
            SharedConfigTypes.ChatSyncType type,
            String webhookUrl,
            String webhookProfilePicture,
            boolean useSkinsRestorer,
            SharedConfigTypes.Embed embed
    ) {}

    @Deprecated
    @Comment("Command Log Settings")
    private CommandLogSetting commandLogSettings = new CommandLogSetting(
            SharedConfigTypes.ChatSyncType.TEXT,
            "[WEBHOOK URL]",
            "https://mc-heads.net/avatar/%uuid%",
            false,
            new SharedConfigTypes.Embed(
                    "New Command log", "https://mc-heads.net/avatar/%uuid%", "This player has used a command", "", "",
                    Map.of("Player", "%player%", "Command", "%command%"), 255, 0, 0
            )
    );

    @Deprecated
    @Configuration
    public record SynchronizationSetting(
            boolean syncNickname,
            boolean addRole,
            String roleId,
            Set<String> commands,
            Set<SharedConfigTypes.SyncGroup> groups,
            Set<SharedConfigTypes.SyncPermission> permissions,
            boolean reSyncEveryonePeriodically,
            double reSyncEveryoneTimer
    ) {}

    /**
     * reSyncEveryoneTimer is a double, so the int literal 10 below widens to 10.0. The default
     * group and permission entries each hold the same ID string with MINECRAFT authority.
     */
    @Deprecated
    @Comment("Settings for account synchronization")
    private SynchronizationSetting synchronizationSettings = new SynchronizationSetting(
            true,
            false,
            "[ID]",
            Set.of("/test %p%"),
            Set.of(new SharedConfigTypes.SyncGroup(
                    "GROUP", "1219680136979550328", SharedConfigTypes.AuthorityType.MINECRAFT
            )),
            Set.of(new SharedConfigTypes.SyncPermission(
                    "PERMISSION", "1219680136979550328", SharedConfigTypes.AuthorityType.MINECRAFT
            )),
            false,
            10
    );

    @Deprecated
    @Configuration
    public record CustomStat(
            String channelId,
            String text,
            boolean enabled
    ) {}

    /**
     * Each CustomStat carries its own channelId, a text template containing %v%, and its own
     * enabled flag.
     */
    @Deprecated
    @Configuration
    public record StatsChannel(
            CustomStat playerCount,
            CustomStat uniquePlayersCount
    ) {}

    @Deprecated
    @Comment({"Voice Channel IDs to display different stats for your minecraft server",
            "Please suggest more stats to be added!"})
    private StatsChannel stats = new StatsChannel(
            new CustomStat("[ID]", "Player Count: %v%", true),
            new CustomStat("[ID]", "Unique playerS: %v%", true)
    );

    @Deprecated
    @Configuration
    public record ReportingSetting(
            boolean enableTitle,
            String titleHeader,
            String titleCaption,
            int fadeIn,
            int fadeOut,
            SharedConfigTypes.Embed embed,
            boolean allowOfflineReporting,
            boolean enableReportManagement,
            boolean enableTeleportToReport,
            int maxReportsPerPlayer,
            int maxReportsAgainstPlayerPerTimeWindow,
            int maxReportsByReporterPerTimeWindow,
            int rateLimitTimeWindowSeconds
    ) {}

    /**
     * The trailing numbers map by position. maxReportsPerPlayer is 0. Then come 2 reports against
     * one player and 3 by one reporter, within a rateLimitTimeWindowSeconds of 60.
     */
    @Deprecated
    @Comment("Settings for reports")
    private ReportingSetting reportingSettings = new ReportingSetting(
            true,
            "&c&lReport!",
            "&7%reporter% reported %reported%",
            10,
            70,
            new SharedConfigTypes.Embed(
                    "New Report", "https://mc-heads.net/avatar/%reported%", "%reporter% has reported %reported% for: %reason%",
                    "Server: %server%", null, Map.of("Reason", "%reason%", "Reporter", "%reporter%"), 255, 0, 0
            ),
            true,
            true,
            true,
            0,
            2, 3, 60
    );

    /**
     * The six components match the first six of ReportingSetting, without the offline, management
     * and rate-limit settings.
     */
    @Deprecated
    @Configuration
    public record BugReportingSetting(
            boolean enableTitle,
            String titleHeader,
            String titleCaption,
            int fadeIn,
            int fadeOut,
            SharedConfigTypes.Embed embed
    ) {}

    @Deprecated
    @Comment("Settings for bug reports")
    private BugReportingSetting bugReportingSettings = new BugReportingSetting(
            true,
            "Bug report",
            "%reporter% -> %bug%",
            2,
            5,
            new SharedConfigTypes.Embed(
                    "New Bug Report", "https://mc-heads.net/avatar/%uuid%", "You have received a new bug report! Information:",
                    "", "", Map.of("Reporter", "%reporter%", "Bug", "%bug%"), 255, 0, 0
            )
    );

    /**
     * requirementType is a free String with default ANY rather than an enum, so loading does not
     * check its value.
     */
    @Deprecated
    @Configuration
    public record RequiredLinkingSetting(
            Set<String> requiredRoles,
            String requirementType,
            Set<String> blackListedRoles
    ) {}

    @Deprecated
    @Comment("Settings for required linking")
    private RequiredLinkingSetting requiredLinkingSettings = new RequiredLinkingSetting(
            Set.of("{ID}"),
            "ANY",
            Set.of("{ID}")
    );

    @Deprecated
    @Configuration
    public record AuthorizationSetting(
            boolean denyJoinIfAlreadyOn,
            boolean applyEffects,
            Set<String> potionEffects
    ) {}

    @Deprecated
    @Comment("Settings for authorization")
    private AuthorizationSetting authorizationSettings = new AuthorizationSetting(
            true,
            true,
            Set.of("BLINDNESS")
    );

    @Deprecated
    @Configuration
    public record MySQLSettings(
            boolean enabled,
            String username,
            String password,
            String ip,
            String port,
            String dbName
    ) {}

    /**
     * All connection values are Strings, including port, and enabled is false by default.
     */
    @Deprecated
    @Comment("MySQL settings")
    private MySQLSettings mySQLSettings = new MySQLSettings(
            false,
            "",
            "",
            "0.0.0.0",
            "0000",
            "db"
    );

    @Deprecated
    @Comment("(BUNGEECORD) [Actual Server Name]: [Nickname]")
    private Map<String, String> serverNicknames = Map.of("lobby", "Cool Lobby");

    @Deprecated
    @Comment("(BUNGEECORD) Blacklisted servers for chat sync & command log")
    private Set<String> blacklistedServers = Set.of("servername1");

    /**
     * A List keeps the order the comment requires, and getReportCommands returns it unchanged.
     */
    @Deprecated
    @Comment("(BUNGEECORD) Commands to be executed as the admin when they click a report, in order")
    private List<String> reportCommands = List.of("/server %server%", "/tp %reported%");

    @Deprecated
    @Configuration
    public record LoggingSetting(
            boolean enableLogs,
            Set<LogType> logTypes,
            String loggingDiscordChannelId,
            String loggingWebhookUrl
    ) {}

    /**
     * logTypes is a Set, so each LogType appears at most once. The default enables only CONSOLE.
     */
    @Deprecated
    @Comment("Debug log settings")
    private LoggingSetting loggingSettings = new LoggingSetting(
            false,
            Set.of(LogType.CONSOLE),
            "[ID]",
            "[URL]"
    );

    @Deprecated
    @Comment("Characters/words to filter out in the console logger (Case sensitive)")
    private Set<String> consoleFilterOut = Set.of("[XXXX]");

    /**
     * The value is a plain int, and this class enforces no lower bound.
     */
    @Deprecated
    @Comment("How many seconds should the cached database re-sync from SqlLite or MySQL (less than 60 is not recommended.)")
    private int cachedDatabaseSyncTimer = 60;

    @Deprecated
    @Comment("Whether to hide vanished players from logs (leave, join, etc)")
    private boolean hideVanishedPlayers = true;

    @Deprecated
    @Configuration
    public record RewardSetting(
            Map<String, String> textMessageRewards,
            Map<String, String> voiceMessageRewards,
            long rewardCheckPeriod,
            List<String> linkRewards,
            List<String> unlinkRewards
    ) {}

    /**
     * Reward thresholds are String map keys such as "100" and "60", not numbers. rewardCheckPeriod
     * is a long, hence 120L.
     */
    @Deprecated
    @Comment("Reward system settings")
    private RewardSetting rewardSettings = new RewardSetting(
            Map.of("100", "/give %p% diamond_pickaxe"),
            Map.of("60", "/give %p% diamond_pickaxe"),
            120L,
            List.of("lp user %p% permission set discordsynthesis.linked true"),
            List.of("lp user %p% permission unset discordsynthesis.linked")
    );

    @Deprecated
    @Configuration
    public record BroadcastSetting(
            boolean enableTitle,
            boolean useEmbed,
            SharedConfigTypes.Embed embed
    ) {}

    @Deprecated
    private BroadcastSetting broadcastSettings = new BroadcastSetting(
            true,
            false,
            new SharedConfigTypes.Embed(
                    "Broadcast", "https://mc-heads.net/avatar/%uuid%", "%message%", "", "", Map.of("Broadcaster", "%broadcaster%"), 255, 0, 0
            )
    );

    @Deprecated
    @Comment("Whether to sync bot messages into Minecraft chat or not")
    private boolean syncBotMessages = true;

    @Deprecated
    @Comment("Date format to show in embeds")
    private String embedDateFormat = "HH:mm:ss";

    /**
     * The field and the method share the name isProxyMode, which Java allows. The other boolean
     * getters here use a get prefix instead.
     */
    @Deprecated
    public boolean isProxyMode() {
        return isProxyMode;
    }

    @Deprecated
    public Set<String> getBlacklistedServers() {
        return blacklistedServers;
    }

    @Deprecated
    public String getEmbedDateFormat() {
        return embedDateFormat;
    }

    @Deprecated
    public boolean getSyncBotMessages() {
        return syncBotMessages;
    }

    @Deprecated
    public BroadcastSetting getBroadcastSettings() {
        return broadcastSettings;
    }

    @Deprecated
    public RewardSetting getRewardSettings() {
        return rewardSettings;
    }

    @Deprecated
    public boolean getHideVanishedPlayers() {
        return hideVanishedPlayers;
    }

    @Deprecated
    public int getCachedDatabaseSyncTimer() {
        return cachedDatabaseSyncTimer;
    }

    @Deprecated
    public Set<String> getConsoleFilterOut() {
        return consoleFilterOut;
    }

    @Deprecated
    public LoggingSetting getLoggingSettings() {
        return loggingSettings;
    }

    @Deprecated
    public BugReportingSetting getBugReportingSettings() {
        return bugReportingSettings;
    }

    @Deprecated
    public String getActivityStatus() {
        return activityStatus;
    }

    /**
     * The text is stored unchanged. Only the status fields, enabledModules, channels,
     * serverChannels, isProxyMode and serverName have setters; every other field is read-only from
     * outside.
     */
    @Deprecated
    public void setActivityStatus(String status) {
        activityStatus = status;
    }

    @Deprecated
    public void setChangeBotStatus(boolean changeBotStatus) {
        this.changeBotStatus = changeBotStatus;
    }

    @Deprecated
    public List<String> getReportCommands() {
        return reportCommands;
    }

    @Deprecated
    public void setStatusTypeId(int statusTypeId) {
        this.statusTypeId = statusTypeId;
    }

    @Deprecated
    public void setBotStatus(String status) {
        this.botStatus = status;
    }

    @Deprecated
    public AuthorizationSetting getAuthorizationSettings() {
        return authorizationSettings;
    }

    @Deprecated
    public int getStatusTypeId() {
        return statusTypeId;
    }

    @Deprecated
    public String getPrefix() {
        return prefix;
    }

    @Deprecated
    public ChannelsConfig.Channel getChannels() {
        return channels;
    }

    @Deprecated
    public List<CustomCommand> getCustomCommands() {
        return customCommands;
    }

    @Deprecated
    public Module getEnabledModules() {
        return enabledModules;
    }

    /**
     * Module is an immutable record, so all eighteen module flags are replaced at once.
     */
    @Deprecated
    public void setEnabledModules(Module enabledModules) {
        this.enabledModules = enabledModules;
    }

    @Deprecated
    public String getBotToken() {
        return botToken;
    }

    @Deprecated
    public ItemPlaceholderSettings getItemPlaceholderSettings() {
        return itemPlaceholderSettings;
    }

    /**
     * Returns changeBotStatus under a name that differs from both the field and
     * setChangeBotStatus.
     */
    @Deprecated
    public boolean getChangeStatus() {
        return changeBotStatus;
    }

    @Deprecated
    public MySQLSettings getMySQLSettings() {
        return mySQLSettings;
    }

    @Deprecated
    public Map<String, String> getServerNicknames() {
        return serverNicknames;
    }

    @Deprecated
    public RequiredLinkingSetting getRequiredLinkingSettings() {
        return requiredLinkingSettings;
    }

    @Deprecated
    public String getBotStatus() {
        return botStatus;
    }

    @Deprecated
    public Set<String> getCommandLogBlacklist() {
        return commandLogBlacklist;
    }

    @Deprecated
    public ChatSyncSetting getChatSyncSettings() {
        return chatSyncSettings;
    }

    @Deprecated
    public CommandLogSetting getCommandLogSettings() {
        return commandLogSettings;
    }

    /**
     * Returns the stats field under a different name.
     */
    @Deprecated
    public StatsChannel getStatChannels() {
        return stats;
    }

    @Deprecated
    public SynchronizationSetting getSynchronizationSettings() {
        return synchronizationSettings;
    }

    @Deprecated
    public ReportingSetting getReportingSettings() {
        return reportingSettings;
    }

    /**
     * Channel is an immutable record, so channels can only be changed by replacing the whole
     * object here.
     */
    @Deprecated
    public void setChannels(ChannelsConfig.Channel channels) {
        this.channels = channels;
    }

    @Deprecated
    public String getServerName() {
        return serverName;
    }

    @Deprecated
    public List<ChannelsConfig.ServerChannelMapping> getServerChannels() {
        return serverChannels;
    }

    @Deprecated
    public void setServerChannels(List<ChannelsConfig.ServerChannelMapping> serverChannels) {
        this.serverChannels = serverChannels;
    }

    @Deprecated
    public void setProxyMode(boolean isProxyMode) {
        this.isProxyMode = isProxyMode;
    }

    @Deprecated
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Gets the server-specific channel mapping for a given server name
     *
     * @param serverName The name of the server
     * @return The ServerChannelMapping for that server, or null if not found
     */
    @Deprecated
    public ChannelsConfig.ServerChannelMapping getServerChannelMapping(String serverName) {
        // Linear scan where the first case-insensitive match wins: with the default list, "Lobby"
        // and "LOBBY" both return the lobby mapping. A null argument matches nothing and yields
        // null, because equalsIgnoreCase(null) is false. A mapping whose serverName() is null
        // throws NullPointerException.
        return serverChannels.stream()
                .filter(mapping -> mapping.serverName().equalsIgnoreCase(serverName))
                .findFirst()
                .orElse(null);
    }

    /**
     * Checks if a server-specific channel mapping exists for the given server name
     *
     * @param serverName The name of the server
     * @return true if mapping exists, false otherwise
     */
    @Deprecated
    public boolean hasServerChannelMapping(String serverName) {
        // Uses the same predicate as getServerChannelMapping, so for the same name it is true
        // exactly when that method returns a non-null mapping.
        return serverChannels.stream()
                .anyMatch(mapping -> mapping.serverName().equalsIgnoreCase(serverName));
    }

}
