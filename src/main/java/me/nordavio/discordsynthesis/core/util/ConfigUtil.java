package me.nordavio.discordsynthesis.core.util;

import java.util.Set;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.ChannelsConfig;
import me.nordavio.discordsynthesis.core.configuration.ConfigRoot;
import me.nordavio.discordsynthesis.core.configuration.FeaturesConfig;
import me.nordavio.discordsynthesis.core.configuration.MessagesConfig;
import me.nordavio.discordsynthesis.core.configuration.SharedConfigTypes;
import me.nordavio.discordsynthesis.core.constants.Modules;

/**
 * Shortcuts to the configuration held by the plugin core's configuration service.
 */
public class ConfigUtil {

    private final IDiscordSynthesis plugin;

    public ConfigUtil(IDiscordSynthesis plugin) {
        this.plugin = plugin;
    }

    // Config accessors
    public ConfigRoot config() {
        // Can return null; bot(), modules() and database() check for that and return null too.
        return plugin.getCore().getConfigurationService().getConfig();
    }

    public ConfigRoot.BotSettings bot() {
        ConfigRoot config = config();
        return config != null ? config.getBot() : null;
    }

    public ConfigRoot.Modules modules() {
        ConfigRoot config = config();
        return config != null ? config.getModules() : null;
    }

    public ConfigRoot.DatabaseSettings database() {
        ConfigRoot config = config();
        return config != null ? config.getDatabase() : null;
    }

    public ChannelsConfig channels() {
        return plugin.getCore().getConfigurationService().getChannels();
    }

    public FeaturesConfig features() {
        return plugin.getCore().getConfigurationService().getFeatures();
    }

    public MessagesConfig messages() {
        return plugin.getCore().getConfigurationService().getMessages();
    }

    @Deprecated
    public ConfigRoot core() {
        // Same as config(); kept only for existing callers.
        return config();
    }

    @Deprecated
    public FeaturesConfig.ChatSync chatSync() {
        // These deprecated accessors read features() without a null check, unlike bot() and
        // modules().
        return features().getChatSync();
    }

    @Deprecated
    public FeaturesConfig.Rewards rewards() {
        return features().getRewards();
    }

    @Deprecated
    public FeaturesConfig.Reports reports() {
        return features().getReports();
    }

    @Deprecated
    public FeaturesConfig.Authorization authorization() {
        return features().getAuthorization();
    }

    @Deprecated
    public FeaturesConfig.Synchronization synchronization() {
        return features().getSynchronization();
    }

    @Deprecated
    public Set<SharedConfigTypes.SyncPermission> permissions() {
        return features().getSynchronization().getPermissions();
    }

    @Deprecated
    public FeaturesConfig.Stats stats() {
        return features().getStats();
    }

    @Deprecated
    public FeaturesConfig.Events events() {
        return features().getEvents();
    }

    @Deprecated
    public FeaturesConfig.Voice voice() {
        return features().getVoice();
    }

    // Utility methods
    public String getPrefix() {
        // Goes through core() with no null check, so every formatMessage overload needs a loaded
        // config.
        return core().getPrefix();
    }

    /**
     * Format a message with the configured prefix
     * @param message The message to format
     * @return Formatted message with color codes
     */
    public String formatMessage(String message) {
        // The prefix is added before color codes are applied, so codes inside the prefix are
        // translated too.
        String fullMessage = getPrefix() + message;
        return plugin.colorCode(fullMessage);
    }

    /**
     * Format a message with or without prefix
     * @param message The message to format
     * @param includePrefix Whether to include the prefix
     * @return Formatted message with color codes
     */
    public String formatMessage(String message, boolean includePrefix) {
        String fullMessage = includePrefix ? (getPrefix() + message) : message;
        return plugin.colorCode(fullMessage);
    }

    /**
     * Format a message with the prefix and variable replacements
     * @param message The message template
     * @param replacements Pairs of findString, replaceString (e.g., "%player%", "Steve")
     * @return Formatted message with color codes
     */
    public String formatMessage(String message, String... replacements) {
        // This overload always adds the prefix; substitutions run in pair order over the prefixed
        // text, so the prefix can be rewritten as well.
        String formatted = getPrefix() + message;
        // An odd trailing argument has no partner and is ignored; for example ("%a%", "1", "%b%")
        // only replaces %a%.
        for (int i = 0; i < replacements.length - 1; i += 2) {
            formatted = formatted.replace(replacements[i], replacements[i + 1]);
        }

        return plugin.colorCode(formatted);
    }

    /**
     * Checks if a module is enabled using a type-safe enum
     * @param module The module to check
     * @return true if the module is enabled, false otherwise or if config is null
     */
    public boolean isModuleEnabled(Modules module) {
        ConfigRoot.Modules modules = modules();
        // Without a loaded modules section every module counts as disabled.
        if (modules == null) return false;

        return switch (module) {
            case CHAT_SYNC -> modules.isChatSync();
            case COMMAND_LOG -> modules.isCommandLog();
            case SERVER_STATUS -> modules.isServerStatus();
            case CONSOLE -> modules.isConsole();
            case PLAYER_JOIN_LEAVE -> modules.isPlayerLeaveAndJoin();
            case DEATH_LOG -> modules.isDeathLog();
            case SYNCHRONIZATION -> modules.isSynchronization();
            case STATS -> modules.isStats();
            case VOICE_PROXIMITY -> modules.isVoiceProximity();
            case REPORTING -> modules.isReporting();
            case BROADCASTING -> modules.isBroadcasting();
            case BUG_REPORT -> modules.isBugReport();
            case LINK_REQUIRED -> modules.isLinkRequired();
            case SERVER_SWITCH -> modules.isServerSwitch();
            case AUTHORIZATION -> modules.isAuthorization();
            case REWARDS -> modules.isRewards();
            case ADVANCEMENTS -> modules.isAdvancements();
            case BAN_SYNC -> modules.isBanSync();
            case INTERACTIVE_CHAT -> modules.isInteractiveChat();
            case DISCORD_COMMAND -> modules.isDiscordCommand();
            // Any module with no case here counts as disabled.
            default -> false;
        };
    }
}
