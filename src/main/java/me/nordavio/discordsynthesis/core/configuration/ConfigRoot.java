/*
 * Holds the plugin's settings as one tree of mutable objects that ConfigLib maps to and from a
 * configuration file, with each @Comment attached to its setting there. ConfigRoot owns one
 * BotSettings, one Modules and one DatabaseSettings, alongside flat top-level values and
 * collections. Callers read through plain getters that hand back the stored objects themselves.
 * Several deprecated getters and most setters on ConfigRoot forward into the nested objects, so a
 * change made through either path is seen by the other. Field initializers supply the defaults
 * used when nothing else has been set.
 */
package me.nordavio.discordsynthesis.core.configuration;

import de.exlll.configlib.Comment;
import de.exlll.configlib.Configuration;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Root of the settings tree. The field order below is the order ConfigLib uses for the keys, and
 * the nested sections are built eagerly so that getBot, getModules and getDatabase never start out
 * null.
 */
@Configuration
public final class ConfigRoot {

    @Comment("Bot configuration settings")
    private BotSettings bot = new BotSettings();

    @Comment("Module enablement toggles")
    private Modules modules = new Modules();

    @Comment("Database configuration")
    private DatabaseSettings database = new DatabaseSettings();

    @Comment("Custom Discord bot commands")
    private List<CustomCommand> customCommands = List.of();

    @Comment("Link Discord accounts using codes or buttons (CODE, BUTTON)")
    private String linkType = "CODE";

    @Comment("Delay before unlinked players are kicked (seconds, -1 to disable)")
    private int unlinkKickDelay = -1;

    @Comment("Use per-server channel mappings (useful for BungeeCord networks)")
    private boolean perServerChannels = false;

    @Comment({"SPIGOT ONLY", "Whether to run in Proxy mode where everything gets forwarded to the proxy directly"})
    private boolean proxyMode = false;

    @Comment({"SPIGOT ONLY", "For proxy mode, the server name to be used"})
    private String serverName = "lobby";

    @Comment("Whether to hide vanished players from logs (leave, join, etc)")
    private boolean hideVanishedPlayers = true;

    @Comment("Date format for embeds")
    private String embedDateFormat = "MM/dd/yyyy HH:mm:ss";

    @Comment("How many seconds should the cached database re-sync (minimum 60 recommended)")
    private int cachedDatabaseSyncTimer = 60;

    @Comment("Prefix for plugin messages")
    private String messagePrefix = "&cDiscord&7Synthesis &7> ";

    @Comment({"(BUNGEECORD) [Actual Server Name]: [Nickname]", "Example:", "  lobby: 'Cool Lobby'"})
    private Map<String, String> serverNicknames = Map.of();

    @Comment({"(BUNGEECORD) Blacklisted servers for chat sync & command log", "Example:", "- server1", "- server2"})
    private Set<String> blacklistedServers = Set.of();

    @Comment("Whether to sync bot messages from Discord to Minecraft")
    private boolean syncBotMessages = true;

    /**
     * These getters return the live nested objects rather than copies, so setting a value on the
     * returned object changes this configuration directly.
     */
    public BotSettings getBot() { return bot; }
    public Modules getModules() { return modules; }
    public DatabaseSettings getDatabase() { return database; }
    /**
     * Marked deprecated; it returns the same DatabaseSettings object as getDatabase.
     */
    @Deprecated
    public DatabaseSettings getMySQLSettings() { return database; } // old getter
    public List<CustomCommand> getCustomCommands() { return customCommands; }

    /**
     * The deprecated getters in this group only forward to BotSettings, so they always agree with
     * the values held in bot.
     */
    @Deprecated
    public String getBotToken() { return bot.getToken(); }
    @Deprecated
    public int getStatusTypeId() { return bot.getActivityTypeId(); }
    @Deprecated
    public String getActivityStatus() { return bot.getStatus(); }
    @Deprecated
    public boolean isChangeBotStatus() { return bot.isChangeBotStatus(); }
    @Deprecated
    public String getBotStatus() { return bot.getActivity(); }

    public String getLinkType() { return linkType; }
    public int getUnlinkKickDelay() { return unlinkKickDelay; }
    public boolean isPerServerChannels() { return perServerChannels; }
    public boolean isProxyMode() { return proxyMode; }
    public String getServerName() { return serverName; }
    public boolean getHideVanishedPlayers() { return hideVanishedPlayers; }
    public String getEmbedDateFormat() { return embedDateFormat; }
    public int getCachedDatabaseSyncTimer() { return cachedDatabaseSyncTimer; }
    public String getMessagePrefix() { return messagePrefix; }
    @Deprecated
    public String getPrefix() { return messagePrefix; } // old getter
    /**
     * Both collection getters return the stored instance itself, so a caller who changes it
     * changes this configuration.
     */
    public Map<String, String> getServerNicknames() { return serverNicknames; }
    public Set<String> getBlacklistedServers() { return blacklistedServers; }
    public boolean getSyncBotMessages() { return syncBotMessages; }

    /**
     * Setters in this group write through to the BotSettings object, so a later bot.getToken() and
     * similar calls see the new value.
     */
    public void setBotToken(String token) { bot.setToken(token); }
    public void setPrefix(String prefix) { this.messagePrefix = prefix; }
    public void setChangeBotStatus(boolean changeBotStatus) { bot.setChangeBotStatus(changeBotStatus); }
    /**
     * setActivityStatus writes the online state into bot.status, while setBotStatus writes the
     * text into bot.activity; the pairing mirrors the deprecated getters above.
     */
    public void setActivityStatus(String status) { bot.setStatus(status); }
    public void setBotStatus(String activity) { bot.setActivity(activity); }
    public void setStatusTypeId(int id) { bot.setActivityTypeId(id); }
    /**
     * Replaces the whole Modules object, so a reference obtained earlier from getModules keeps
     * showing the previous toggles.
     */
    public void setEnabledModules(Modules mods) { this.modules = mods; }

    /**
     * Copies values into the existing database object instead of replacing it, so references from
     * getDatabase stay current. useSSL is not among the copied values and keeps its current
     * setting.
     */
    public void setMySQLSettings(DatabaseSettings db) {
        database.setHost(db.getHost());
        database.setPort(db.getPort());
        database.setDatabase(db.getDatabase());
        database.setUsername(db.getUsername());
        database.setPassword(db.getPassword());
        // The type is rebuilt from db.getEnabled(): source type MARIADB gives enabled true and is
        // stored as MYSQL, while sqlite in any letter case gives false and is stored as SQLITE.
        database.setType(db.getEnabled() ? "MYSQL" : "SQLITE");
    }

    public void setProxyMode(boolean proxyMode) { this.proxyMode = proxyMode; }
    public void setServerName(String name) { this.serverName = name; }

    public void setConsoleFilterOut(Set<String> filters) {
        // Console filtering not in default config
    }

    /**
     * These setters store the caller's collection as given, so a later change to it by the caller
     * also changes this configuration.
     */
    public void setBlacklistedServers(Set<String> servers) { this.blacklistedServers = servers; }
    public void setServerNicknames(Map<String, String> nicknames) { this.serverNicknames = nicknames; }
    public void setEmbedDateFormat(String format) { this.embedDateFormat = format; }
    public void setSyncBotMessages(boolean syncBotMessages) { this.syncBotMessages = syncBotMessages; }
    public void setHideVanishedPlayers(boolean hideVanishedPlayers) { this.hideVanishedPlayers = hideVanishedPlayers; }
    public void setCachedDatabaseSyncTimer(int timer) { this.cachedDatabaseSyncTimer = timer; }
    public void setCustomCommands(List<CustomCommand> customCommands) { this.customCommands = customCommands; }

    @Configuration
    public static class BotSettings {
        @Comment("Discord bot token (KEEP SECRET!)")
        private String token = "YOUR_BOT_TOKEN_HERE";

        @Comment({
                "",
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
                "  STATIC STATUS (used when enablePresenceCycling = false)",
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
                "",
                "Bot activity type",
                "0 (PLAYING), 1 (STREAMING), 2 (LISTENING), 3 (WATCHING), 4 (CUSTOM), 5 (COMPETING)"
        })
        private int activityTypeId = 0;

        @Comment({
                "Bot activity status message",
                "Placeholders: %players%, %maxplayers%, %server%"
        })
        private String activity = "%players% players are currently online!";

        @Comment("Bot status (ONLINE, IDLE, DND, INVISIBLE)")
        private String status = "ONLINE";

        @Comment({
                "",
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
                "  PRESENCE CYCLING (alternates between multiple statuses)",
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550",
                "",
                "Whether to change the bots status or not"
        })
        private boolean changeBotStatus = true;

        @Comment({
                "Enable presence cycling (rotate through multiple statuses)",
                "When TRUE: Ignores static status above and cycles through 'presences' list below",
                "When FALSE: Uses the single static status (activityTypeId, activity, status)"
        })
        private boolean enablePresenceCycling = false;

        @Comment({
                "Default interval between presence changes (in seconds)",
                "Only used when enablePresenceCycling = true"
        })
        private int presenceCycleInterval = 60;

        @Comment({
                "List of presences to cycle through (only used when enablePresenceCycling = true)",
                "Each presence can have its own duration (0 = use presenceCycleInterval)",
                "Placeholders: %players%, %maxplayers%, %server%"
        })
        private List<PresenceConfig> presences = List.of(
                new PresenceConfig(0, "ONLINE", "%players% players online!", 30),
                new PresenceConfig(3, "ONLINE", "Minecraft Server", 30),
                new PresenceConfig(2, "ONLINE", "your commands", 30)
        );

        public String getToken() { return token; }
        public int getActivityTypeId() { return activityTypeId; }
        /**
         * Deprecated getters that return the same fields as getActivityTypeId, getStatus and
         * getActivity, with names that cross over in the same way as ConfigRoot's versions.
         */
        @Deprecated
        public int getStatusTypeId() { return activityTypeId; } // old getter
        @Deprecated
        public String getActivityStatus() { return status; } // old getter
        public String getActivity() { return activity; }
        @Deprecated
        public String getBotStatus() { return activity; } // old getter
        public String getStatus() { return status; }
        public boolean isChangeBotStatus() { return changeBotStatus; }

        public boolean isEnablePresenceCycling() { return enablePresenceCycling; }
        public int getPresenceCycleInterval() { return presenceCycleInterval; }
        public List<PresenceConfig> getPresences() { return presences; }

        /**
         * Marked deprecated; it returns the same token as getToken.
         */
        @Deprecated
        public String getBotToken() {
            return token; // old getter
        }

        /**
         * No setters exist for the cycling fields, so those change only through a loaded file.
         */
        public void setToken(String token) { this.token = token; }
        public void setActivityTypeId(int id) { this.activityTypeId = id; }
        public void setActivity(String activity) { this.activity = activity; }
        public void setStatus(String status) { this.status = status; }
        public void setChangeBotStatus(boolean changeBotStatus) { this.changeBotStatus = changeBotStatus; }
    }

    @Configuration
    public static class PresenceConfig {
        @Comment({"Activity type", "0 (PLAYING), 1 (STREAMING), 2 (LISTENING), 3 (WATCHING), 5 (COMPETING)"})
        private int activityType = 0;

        @Comment("Online status (ONLINE, IDLE, DND, INVISIBLE)")
        private String status = "ONLINE";

        @Comment({"Activity text", "Placeholders: %players%, %maxplayers%, %server%"})
        private String activity = "Minecraft";

        @Comment({"How long to show this presence (in seconds)", "0 = use default presenceCycleInterval"})
        private int durationSeconds = 0;

        public PresenceConfig() {}

        /**
         * Arguments are taken in field order: type number, online state, text, then seconds, so
         * PresenceConfig(3, "ONLINE", "Minecraft Server", 30) sets type 3 for 30 seconds.
         */
        public PresenceConfig(int activityType, String status, String activity, int durationSeconds) {
            this.activityType = activityType;
            this.status = status;
            this.activity = activity;
            this.durationSeconds = durationSeconds;
        }

        public int getActivityType() { return activityType; }
        public String getStatus() { return status; }
        public String getActivity() { return activity; }
        public int getDurationSeconds() { return durationSeconds; }
    }

    @Configuration
    public static class Modules {
        @Comment("Sync minecraft and discord chats")
        private boolean chatSync = true;

        @Comment("Log user commands in minecraft")
        private boolean commandLog = true;

        @Comment("Update server status in channel (on and off)")
        private boolean serverStatus = true;

        @Comment("Control your MC console from Discord")
        private boolean console = true;

        @Comment("Log player leaves and joins in a discord channel")
        private boolean playerLeaveAndJoin = true;

        @Comment("Log all deaths in the MC server")
        private boolean deathLog = true;

        @Comment("Sync MC ranks (groups) with Discord roles")
        private boolean synchronization = false;

        @Comment("Server stat voice channels")
        private boolean stats = false;

        @Comment("Voice proximity chat")
        private boolean voiceProximity = false;

        @Comment("Reporting players")
        private boolean reporting = false;

        @Comment("Broadcasting")
        private boolean broadcasting = false;

        @Comment("Bug report")
        private boolean bugReport = false;

        @Comment("Require linking Discord & MC to play")
        private boolean linkRequired = false;

        @Comment("Server switch notifications (BUNGEECORD ONLY)")
        private boolean serverSwitch = false;

        @Comment("Require authorization to play")
        private boolean authorization = false;

        @Comment("Whether /discord command is enabled")
        private boolean discordCommand = true;

        @Comment("Enable the rewards system")
        private boolean rewards = false;

        @Comment("Send advancements to a channel (Spigot only)")
        private boolean advancements = false;

        @Comment("Synchronize bans between Minecraft and Discord")
        private boolean banSync = false;

        @Comment("Interactive Chat - share items and inventories in Discord")
        private boolean interactiveChat = false;

        /**
         * Keeps every field default, as listed above.
         */
        public Modules() {}

        /**
         * Takes 18 positional booleans in field order from chatSync through advancements. banSync
         * and interactiveChat have no parameter, so they keep their default of false. Swapping two
         * arguments compiles without error, so check the order when changing it.
         */
        public Modules(boolean chatSync, boolean commandLog, boolean serverStatus,
                       boolean console, boolean playerLeaveAndJoin, boolean deathLog,
                       boolean synchronization, boolean stats, boolean voiceProximity,
                       boolean reporting, boolean broadcasting, boolean bugReport,
                       boolean linkRequired, boolean serverSwitch, boolean authorization,
                       boolean discordCommand, boolean rewards, boolean advancements) {
            this.chatSync = chatSync;
            this.commandLog = commandLog;
            this.serverStatus = serverStatus;
            this.console = console;
            this.playerLeaveAndJoin = playerLeaveAndJoin;
            this.deathLog = deathLog;
            this.synchronization = synchronization;
            this.stats = stats;
            this.voiceProximity = voiceProximity;
            this.reporting = reporting;
            this.broadcasting = broadcasting;
            this.bugReport = bugReport;
            this.linkRequired = linkRequired;
            this.serverSwitch = serverSwitch;
            this.authorization = authorization;
            this.discordCommand = discordCommand;
            this.rewards = rewards;
            this.advancements = advancements;
        }

        public boolean isChatSync() { return chatSync; }
        public boolean isCommandLog() { return commandLog; }
        public boolean isServerStatus() { return serverStatus; }
        public boolean isConsole() { return console; }
        public boolean isPlayerLeaveAndJoin() { return playerLeaveAndJoin; }
        public boolean isDeathLog() { return deathLog; }
        public boolean isSynchronization() { return synchronization; }
        public boolean isStats() { return stats; }
        public boolean isVoiceProximity() { return voiceProximity; }
        public boolean isReporting() { return reporting; }
        public boolean isBroadcasting() { return broadcasting; }
        public boolean isBugReport() { return bugReport; }
        public boolean isLinkRequired() { return linkRequired; }
        public boolean isServerSwitch() { return serverSwitch; }
        public boolean isAuthorization() { return authorization; }
        public boolean isDiscordCommand() { return discordCommand; }
        public boolean isRewards() { return rewards; }
        public boolean isAdvancements() { return advancements; }
        public boolean isBanSync() { return banSync; }
        public boolean isInteractiveChat() { return interactiveChat; }

        @Deprecated
        public Set<String> getEnabledModules() {

            Set<String> enabled = new HashSet<>();
            if (chatSync) enabled.add("chatSync");
            if (commandLog) enabled.add("commandLog");
            if (serverStatus) enabled.add("serverStatus");
            if (console) enabled.add("console");
            if (playerLeaveAndJoin) enabled.add("playerLeaveAndJoin");
            if (deathLog) enabled.add("deathLog");
            if (synchronization) enabled.add("synchronization");
            if (stats) enabled.add("stats");
            if (voiceProximity) enabled.add("voiceProximity");
            if (reporting) enabled.add("reporting");
            if (broadcasting) enabled.add("broadcasting");
            if (bugReport) enabled.add("bugReport");
            if (linkRequired) enabled.add("linkRequired");
            if (serverSwitch) enabled.add("serverSwitch");
            if (authorization) enabled.add("authorization");
            if (rewards) enabled.add("rewards");
            if (advancements) enabled.add("advancements");
            if (banSync) enabled.add("banSync");
            if (interactiveChat) enabled.add("interactiveChat");
            return enabled;


        }
    }

    /**
     * Chooses whether a custom command answers with plain text or with an embed; CustomCommand
     * uses it for both responseType and messageType.
     */
    public enum CommandResponseType { TEXT, EMBED }

    @Configuration
    public static class CustomCommandParameter {
        private String name;
        private String description;
        private boolean isRequired;

        public CustomCommandParameter() {}

        public CustomCommandParameter(String name, String description, boolean isRequired) {
            this.name = name;
            this.description = description;
            this.isRequired = isRequired;
        }

        public String getName() { return name; }
        public String getDescription() { return description; }
        /**
         * Getter named isRequired reads the field of the same name.
         */
        public boolean isRequired() { return isRequired; }
    }

    @Configuration
    public static class CustomCommand {
        private String name;
        private String description;
        private String response;
        private String command;
        private Set<CustomCommandParameter> parameters;
        private CommandResponseType responseType;
        private SharedConfigTypes.Embed embed;
        private boolean sendToChannel;
        private String channelID;
        private CommandResponseType messageType;
        private String textMessage;
        private SharedConfigTypes.Embed messageEmbed;

        public CustomCommand() {}

        /**
         * Parameter order differs from field order: channelID comes last, after textMessage and
         * messageEmbed, so match arguments by position with care when building an instance.
         */
        public CustomCommand(String name, String description, String response, String command,
                             Set<CustomCommandParameter> parameters, CommandResponseType responseType,
                             SharedConfigTypes.Embed embed, boolean sendToChannel, CommandResponseType messageType,
                             String textMessage, SharedConfigTypes.Embed messageEmbed, String channelID) {
            this.command = command;
            this.name = name;
            this.description = description;
            this.response = response;
            this.responseType = responseType;
            this.embed = embed;
            this.parameters = parameters;
            this.sendToChannel = sendToChannel;
            this.messageEmbed = messageEmbed;
            this.messageType = messageType;
            this.textMessage = textMessage;
            this.channelID = channelID;
        }

        public String getName() { return name; }
        public String getDescription() { return description; }
        public String getResponse() { return response; }
        public String getCommand() { return command; }
        public Set<CustomCommandParameter> getParameters() { return parameters; }
        public CommandResponseType getResponseType() { return responseType; }
        public SharedConfigTypes.Embed getEmbed() { return embed; }
        public boolean isSendToChannel() { return sendToChannel; }
        public String getChannelID() { return channelID; }
        public CommandResponseType getMessageType() { return messageType; }
        public String getTextMessage() { return textMessage; }
        public SharedConfigTypes.Embed getMessageEmbed() { return messageEmbed; }
    }

    @Configuration
    public static class DatabaseSettings {
        @Comment("Database type (SQLITE, MYSQL, MARIADB)")
        private String type = "SQLITE";

        @Comment("Database host (for MySQL/MariaDB)")
        private String host = "localhost";

        @Comment("Database port (for MySQL/MariaDB)")
        private int port = 3306;

        @Comment("Database name")
        private String database = "discordsynthesis";

        @Comment("Database username (for MySQL/MariaDB)")
        private String username = "root";

        @Comment("Database password (for MySQL/MariaDB)")
        private String password = "";

        @Comment("Enable SSL for database connection")
        private boolean useSSL = false;

        public String getType() { return type; }
        public String getHost() { return host; }
        @Deprecated
        public String getIp() { return host; } // old getter
        public int getPort() { return port; }
        public String getDatabase() { return database; }
        @Deprecated
        public String getDbName() { return database; } // old getter
        public String getUsername() { return username; }
        public String getPassword() { return password; }
        public boolean isUseSSL() { return useSSL; }

        @Deprecated
        public boolean getEnabled() {

            return !type.equalsIgnoreCase("SQLITE");


        }

        /**
         * Deprecated accessors in this group return the same values as the getters above; ip and
         * dbName map to host and database.
         */
        @Deprecated
        public String ip() { return host; }
        @Deprecated
        public String dbName() { return database; }
        @Deprecated
        public String username() { return username; }
        @Deprecated
        public String password() { return password; }
        @Deprecated
        public String port() {
            return String.valueOf(port);
        }
        @Deprecated
        public boolean enabled() {
            return !type.equalsIgnoreCase("SQLITE");
        }

        /**
         * Setters store values without checks, so an unknown type, such as POSTGRES, is kept and
         * then counts as enabled in getEnabled.
         */
        public void setType(String type) { this.type = type; }
        public void setHost(String host) { this.host = host; }
        public void setPort(int port) { this.port = port; }
        public void setDatabase(String database) { this.database = database; }
        public void setUsername(String username) { this.username = username; }
        public void setPassword(String password) { this.password = password; }
        public void setUseSSL(boolean useSSL) { this.useSSL = useSSL; }
    }

}
