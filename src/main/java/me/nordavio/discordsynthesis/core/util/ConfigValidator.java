/*
 * Checks the loaded configuration for problems a server owner can fix and logs them as framed
 * groups of errors and warnings. validateAll clears both lists, runs either the full checks (bot
 * token, database, channel IDs of enabled modules and the chat sync section) or only the database
 * checks, then logs what it found. Its result is true only when no error was recorded; warnings
 * never make it fail. The lists stay on the instance until the next validateAll, so getErrors and
 * getWarnings return copies of the latest run.
 */
package me.nordavio.discordsynthesis.core.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.ChannelsConfig;
import me.nordavio.discordsynthesis.core.configuration.ConfigRoot;
import me.nordavio.discordsynthesis.core.configuration.FeaturesConfig;
import me.nordavio.discordsynthesis.core.constants.Modules;

/**
 * Validates DiscordSynthesis configuration files
 * and logs helpful error messages.
 */
public class ConfigValidator {

    private final IDiscordSynthesis plugin;
    private final Logger logger;
    /**
     * Warnings are findings that do not fail validation, while any entry in errors makes
     * validateAll return false.
     */
    private final List<String> warnings;
    private final List<String> errors;

    /**
     * Matches only a string made entirely of 17 to 20 digits, the same range the logged hint tells
     * the user to expect.
     */
    private static final Pattern CHANNEL_ID_PATTERN = Pattern.compile("^\\d{17,20}$");
    /**
     * Requires the whole URL to follow the webhook endpoint form: a numeric ID segment, then a
     * token segment of letters, digits, underscores and hyphens.
     */
    private static final Pattern WEBHOOK_URL_PATTERN = Pattern.compile("^https://discord\\.com/api/webhooks/\\d+/[A-Za-z0-9_-]+$");

    public ConfigValidator(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.logger = plugin.getLogger();
        this.warnings = new ArrayList<>();
        this.errors = new ArrayList<>();
    }

    /**
     * Validates all configuration files
     *
     * @param databaseOnly If true, only validate database settings
     * @return true if validation passed (no errors), false otherwise
     */
    public boolean validateAll(boolean databaseOnly) {
        // Clearing first keeps findings from an earlier call out of this run's result and log.
        warnings.clear();
        errors.clear();

        // ConfigUtil looks the config up through the plugin on every accessor call, so the checks
        // see whatever configuration is currently loaded.
        ConfigUtil configUtil = new ConfigUtil(plugin);

        if (!databaseOnly) {
            // validateCoreConfig also runs the database checks, so the full path covers them as
            // well.
            validateCoreConfig(configUtil.core());
            validateChannelsConfig(configUtil.channels());
            validateChatSyncConfig(configUtil.chatSync());
        } else {
            // The database-only path skips the token, channel and chat sync checks entirely.
            validateDatabaseConfig(configUtil.core());
        }

        // Report all issues
        reportValidationResults();

        // Only errors decide the result; a run with warnings but no errors still returns true.
        return errors.isEmpty();
    }

    /**
     * Validates all configuration files (full validation)
     *
     * @return true if validation passed (no errors), false otherwise
     */
    @Deprecated
    public boolean validateAll() {
        return validateAll(false);
    }

    /**
     * Validates the main core configuration
     */
    private void validateCoreConfig(ConfigRoot config) {
        // Check bot token
        String token = config.getBot().getToken();
        // A blank token records one error; the placeholder text or any token shorter than 50
        // characters records two, the second a hint line.
        if (token == null || token.trim().isEmpty()) {
            errors.add("Bot token is empty! Please set your Discord bot token in config.yml");
        } else if (token.equals("YOUR_BOT_TOKEN_HERE") || token.length() < 50) {
            errors.add("Bot token appears to be invalid. Please set a valid Discord bot token in config.yml");
            errors.add("  \u2192 Get your token from: https://discord.com/developers/applications");
        }

        // Check database settings
        validateDatabaseConfig(config);
    }

    /**
     * Validates database configuration
     */
    private void validateDatabaseConfig(ConfigRoot config) {
        // Nothing is checked when the database is disabled, so such a config records no database
        // findings at all.
        boolean mysqlEnabled = config.getDatabase().enabled();
        if (mysqlEnabled) {
            ConfigRoot.DatabaseSettings db = config.getDatabase();
            if (db.ip() == null || db.ip().trim().isEmpty()) {
                errors.add("MySQL is enabled but IP is empty in config.yml");
            }
            if (db.dbName() == null || db.dbName().trim().isEmpty()) {
                errors.add("MySQL is enabled but database name is empty in config.yml");
            }
            // A missing username only warns, because it may be valid for some servers, while a
            // missing address or database name is an error.
            if (db.username() == null || db.username().trim().isEmpty()) {
                warnings.add("MySQL username is empty - this may cause authentication issues");
            }

            // Validate port
            try {
                // The port is held as text: "abc" fails to parse and lands in the catch, while "0"
                // or "70000" parse but fall outside 1 to 65535; either way exactly one error is
                // recorded.
                int port = Integer.parseInt(db.port());
                if (port < 1 || port > 65535) {
                    errors.add("MySQL port (" + db.port() + ") is invalid. Must be between 1-65535");
                }
            } catch (NumberFormatException e) {
                errors.add("MySQL port (" + db.port() + ") is not a valid number");
            }
        }
    }

    /**
     * Validates channels configuration
     */
    private void validateChannelsConfig(ChannelsConfig channels) {
        // Each of the module checks below runs only when ModuleGuard reports that module enabled,
        // so channels of disabled modules are never inspected.
        ChannelsConfig.Channel chans = channels.getChannels();

        // Check the channel of each enabled module
        if (ModuleGuard.isEnabled(plugin, Modules.CHAT_SYNC)) {
            validateChannelId("Chat Sync", chans.chatSync());
        }
        if (ModuleGuard.isEnabled(plugin, Modules.COMMAND_LOG)) {
            validateChannelId("Command Log", chans.commandLog());
        }
        if (ModuleGuard.isEnabled(plugin, Modules.SERVER_STATUS)) {
            validateChannelId("Server Status", chans.serverStatus());
        }
        if (ModuleGuard.isEnabled(plugin, Modules.CONSOLE)) {
            validateChannelId("Console", chans.console());
        }
        if (ModuleGuard.isEnabled(plugin, Modules.PLAYER_JOIN_LEAVE)) {
            validateChannelId("Player Join/Leave", chans.playerLeaveAndJoin());
        }
        if (ModuleGuard.isEnabled(plugin, Modules.DEATH_LOG)) {
            validateChannelId("Death Log", chans.deathLog());
        }
        if (ModuleGuard.isEnabled(plugin, Modules.REPORTING)) {
            validateChannelId("Reports", chans.reports());
        }
        if (ModuleGuard.isEnabled(plugin, Modules.BROADCASTING)) {
            validateChannelId("Broadcast", chans.broadcast());
        }
        if (ModuleGuard.isEnabled(plugin, Modules.BUG_REPORT)) {
            validateChannelId("Bug Reports", chans.bugReports());
        }
        if (ModuleGuard.isEnabled(plugin, Modules.SERVER_SWITCH)) {
            validateChannelId("Server Switch", chans.serverSwitch());
        }
        if (ModuleGuard.isEnabled(plugin, Modules.ADVANCEMENTS)) {
            validateChannelId("Advancements", chans.advancements());
        }

        // Validate server-specific channel mappings
        for (ChannelsConfig.ServerChannelMapping mapping : channels.getServerChannels()) {
            String serverName = mapping.serverName();
            if (serverName == null || serverName.trim().isEmpty()) {
                warnings.add("Server channel mapping has empty server name");
                continue;
            }

            // Validate each channel in the mapping
            if (ModuleGuard.isEnabled(plugin, Modules.CHAT_SYNC)) {
                validateChannelId("Server '" + serverName + "' Chat Sync", mapping.chatSync());
            }
            if (ModuleGuard.isEnabled(plugin, Modules.COMMAND_LOG)) {
                validateChannelId("Server '" + serverName + "' Command Log", mapping.commandLog());
            }
            if (ModuleGuard.isEnabled(plugin, Modules.PLAYER_JOIN_LEAVE)) {
                validateChannelId("Server '" + serverName + "' Player Join/Leave", mapping.playerLeaveAndJoin());
            }
            if (ModuleGuard.isEnabled(plugin, Modules.DEATH_LOG)) {
                validateChannelId("Server '" + serverName + "' Death Log", mapping.deathLog());
            }
            if (ModuleGuard.isEnabled(plugin, Modules.ADVANCEMENTS)) {
                validateChannelId("Server '" + serverName + "' Advancements", mapping.advancements());
            }
        }
    }

    /**
     * Validates chat sync configuration
     */
    private void validateChatSyncConfig(FeaturesConfig.ChatSync chatSync) {
        // Only presence is checked; a non-null chat sync section always passes.
        if (chatSync == null) {
            errors.add("Chat sync settings are missing in features.yml");
        }
    }

    /**
     * Validates a Discord channel ID
     */
    private void validateChannelId(String name, String channelId) {
        // Unset channels are allowed and produce no finding, so only IDs the user actually filled
        // in are checked.
        if (channelId == null || channelId.trim().isEmpty()) {
            // Empty channel IDs are skipped
            return;
        }

        // Trimming first means surrounding spaces do not fail the pattern, and the warning shows
        // the trimmed value.
        channelId = channelId.trim();
        if (!CHANNEL_ID_PATTERN.matcher(channelId).matches()) {
            // Each bad ID adds three warning lines, the finding plus two hint lines, so the
            // warning count is not the number of bad IDs.
            warnings.add(name + " channel ID '" + channelId + "' appears invalid");
            warnings.add("  \u2192 Discord channel IDs should be 17-20 digit numbers");
            warnings.add("  \u2192 Enable Developer Mode in Discord, right-click the channel, and select 'Copy ID'");
        }
    }

    /**
     * Validates a Discord webhook URL
     */
    private void validateWebhookUrl(String name, String url) {
        // An empty webhook is treated as not configured and produces no finding.
        if (url == null || url.trim().isEmpty()) {
            return; // Empty webhook is okay
        }

        url = url.trim();
        // A mismatch adds three lines; the separate parse below can add a fourth, while a
        // well-formed URL that just fails the pattern gets only the three.
        if (!WEBHOOK_URL_PATTERN.matcher(url).matches()) {
            warnings.add(name + " URL '" + url + "' appears invalid");
            warnings.add("  \u2192 Webhook URLs should match: https://discord.com/api/webhooks/[ID]/[TOKEN]");
            warnings.add("  \u2192 Get webhook URL from Discord: Server Settings \u2192 Integrations \u2192 Webhooks");
        }

        // Basic URL validation
        try {
            // The URL constructor rejects text with a missing or unknown protocol, catching some
            // mistakes the pattern message alone would not explain.
            new URL(url);
        } catch (MalformedURLException e) {
            warnings.add(name + " URL is malformed: " + e.getMessage());
        }
    }

    /**
     * Reports validation results to console with formatting
     */
    private void reportValidationResults() {
        // A clean run logs a single info line and skips both framed blocks.
        if (errors.isEmpty() && warnings.isEmpty()) {
            logger.info("Configuration validation passed with no issues!");
            return;
        }

        // Report errors (critical issues)
        if (!errors.isEmpty()) {
            logger.severe("========================================");
            logger.severe("CONFIGURATION ERRORS FOUND:");
            logger.severe("========================================");
            for (String error : errors) {
                logger.severe("  \u2717 " + error);
            }
            logger.severe("========================================");
            logger.severe("Please fix these errors in your configuration files!");
            logger.severe("========================================");
        }

        // Report warnings (non-critical issues)
        if (!warnings.isEmpty()) {
            logger.warning("========================================");
            logger.warning("CONFIGURATION WARNINGS:");
            logger.warning("========================================");
            for (String warning : warnings) {
                logger.warning("  \u26a0 " + warning);
            }
            logger.warning("========================================");
            logger.warning("These issues may cause features to not work correctly.");
            logger.warning("========================================");
        }
    }

    /**
     * Gets a list of validation errors
     */
    public List<String> getErrors() {
        // Returning a copy keeps callers from changing the validator's lists, and a later run does
        // not alter a list already handed out.
        return new ArrayList<>(errors);
    }

    /**
     * Gets a list of validation warnings
     */
    public List<String> getWarnings() {
        return new ArrayList<>(warnings);
    }
}
