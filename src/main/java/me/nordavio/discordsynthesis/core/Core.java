/*
 * Central object of the plugin: it owns a CoreInitializer that builds the configuration service,
 * manager registry and Discord bot, and it exposes those parts through getters. The platform
 * plugin calls init() to start, reload() to rebuild and disable() to stop. Each full reload swaps
 * in a new initializer, registry and configuration service, while this object, its three
 * pending-state maps and its ApiManager stay the same. Most getters read through the current
 * registry or initializer and return null before init() or when a manager was never registered, so
 * callers must check for null.
 */
package me.nordavio.discordsynthesis.core;

import java.util.HashMap;
import java.util.Map;

import me.nordavio.discordsynthesis.core.api.events.PluginReloadedEvent;
import me.nordavio.discordsynthesis.core.bot.DiscordBot;
import me.nordavio.discordsynthesis.core.configuration.MessagesConfig;
import me.nordavio.discordsynthesis.core.database.CachedDatabase;
import me.nordavio.discordsynthesis.core.hooks.SkinsRestorerHook;
import me.nordavio.discordsynthesis.core.managers.ApiManager;
import me.nordavio.discordsynthesis.core.managers.AuthorizationManager;
import me.nordavio.discordsynthesis.core.managers.BroadcastManager;
import me.nordavio.discordsynthesis.core.managers.ChatSyncManager;
import me.nordavio.discordsynthesis.core.managers.CommandsManager;
import me.nordavio.discordsynthesis.core.managers.EmbedsManager;
import me.nordavio.discordsynthesis.core.managers.EventsManager;
import me.nordavio.discordsynthesis.core.managers.GroupSyncManager;
import me.nordavio.discordsynthesis.core.managers.LoggingManager;
import me.nordavio.discordsynthesis.core.managers.PauseManager;
import me.nordavio.discordsynthesis.core.managers.RequiredLinkingManager;
import me.nordavio.discordsynthesis.core.managers.RewardsManager;
import me.nordavio.discordsynthesis.core.managers.StatsManager;
import me.nordavio.discordsynthesis.core.messaging.ProxyMessaging;
import me.nordavio.discordsynthesis.core.models.VerificationData;
import me.nordavio.discordsynthesis.core.services.ConfigurationService;
import me.nordavio.discordsynthesis.core.services.ManagerRegistry;

public class Core {

    /**
     * Created with Core rather than with the initializer, so entries in this map and the next two
     * survive reload(); the getters hand out the live maps, which callers change directly.
     */
    private final Map<String, VerificationData> pendingVerifications = new HashMap<>();
    private final Map<String, String> pendingAuthorizations = new HashMap<>();
    private final Map<String, String> unauthorizedPlayers = new HashMap<>();
    private final IDiscordSynthesis plugin;
    private final PluginType pluginType;
    /**
     * Replaced on each init(); managerRegistry and configurationService below are copied from it
     * so that the getters follow the newest instance.
     */
    private CoreInitializer initializer;
    private ManagerRegistry managerRegistry;
    private ConfigurationService configurationService;
    private SkinsRestorerHook skinsRestorerHook;

    private Report latestReport;
    private ApiManager apiManager;
    /**
     * Stays true until init() has run once; a reload() before that skips the rebuild, and since
     * configurationService and apiManager are still null it reloads nothing and fires no event.
     */
    private boolean firstReload = true;

    /**
     * Only stores its arguments; nothing is built until init().
     */
    public Core(IDiscordSynthesis plugin, PluginType pluginType) {
        this.plugin = plugin;
        this.pluginType = pluginType;
    }

    /**
     * Builds a fresh initializer each time, so a reload gets new registries and services. The API
     * manager is made once and kept across reloads, so its subscribers stay; it is started before
     * initializer.initialize() so it already exists when the initializer sets up the API
     * implementation.
     */
    public void init() {
        initializer = new CoreInitializer(plugin, pluginType);
        managerRegistry = initializer.getManagerRegistry();
        configurationService = initializer.getConfigurationService();

        if (apiManager == null) apiManager = new ApiManager();
        apiManager.initialize();

        initializer.initialize();

        // Runs even when initializer.initialize() stopped early without a Discord bot, so the hook
        // exists whatever the initializer managed to build.
        skinsRestorerHook = new SkinsRestorerHook(plugin);

        // From here on, reload() does the full rebuild.
        firstReload = false;
    }

    /**
     * Both parts are null-checked, so calling this before init() only prints the banner; reload()
     * nulls apiManager first, so only the initializer shuts down there.
     */
    public void disable() {
        if (apiManager != null) apiManager.shutdown();
        if (initializer != null) initializer.shutdown();

        plugin.logConsole(plugin.colorCode("&c--- &6DISCORDSYNTHESIS &c---"));
        plugin.logConsole(plugin.colorCode("&c      PLUGIN DISABLED      "));
        plugin.logConsole(plugin.colorCode("&c--- &6DISCORDSYNTHESIS &c---"));
    }

    public void reload() {
        plugin.logConsole(plugin.colorCode("&c--- &6DISCORDSYNTHESIS &c---"));
        plugin.logConsole(plugin.colorCode("&c     &7RELOADING...     "));

        // The log appender stays off while the old configuration service reloads and is turned on
        // again right after.
        plugin.disableLogAppender();

        if (configurationService != null) {
            // This reloads the service built by the previous init(); on a full reload, init()
            // below then builds a new ConfigurationService.
            configurationService.reload();
        }

        plugin.initLogAppender();

        // Events are unregistered before disable() and init(), because init() registers them again
        // through initializeEvents(). Skipping this step would register the listeners twice.
        // The API manager is set aside while disable() runs, so its subscribers are not dropped.
        if (!firstReload && initializer != null) {
            plugin.unregisterEvents();
            ApiManager subscribers = apiManager;
            apiManager = null;
            disable();
            apiManager = subscribers;
            init();
            // The new registry holds a new ProxyMessaging, if any, so the proxy handlers are
            // registered again only when one exists.
            if (getProxyMessaging() != null) plugin.registerProxyListeners();
        }

        // The event goes to the kept API manager, so the subscribers hear of the reload.
        PluginReloadedEvent event = new PluginReloadedEvent();
        if (apiManager != null) {
            apiManager.callEvent(event);
        }
    }

    /**
     * Returns null before init(), and also when the initializer stopped before loading a database,
     * as happens when no Discord bot could be created.
     */
    public CachedDatabase getDatabase() {
        return managerRegistry != null ? managerRegistry.getDatabase().orElse(null) : null;
    }

    public PluginType getPluginType() {
        return pluginType;
    }

    public DiscordBot getDiscordBot() {
        return initializer != null ? initializer.getDiscordBot() : null;
    }

    /**
     * Returns the same object as getDiscordBot(); null in proxy standalone mode or before init().
     */
    public DiscordBot getBotManager() {
        return getDiscordBot();
    }

    public Map<String, VerificationData> getPendingVerifications() {
        return pendingVerifications;
    }

    public CommandsManager getCommandsManager() {
        return managerRegistry != null ? managerRegistry.getCommandsManager().orElse(null) : null;
    }

    public Report getLatestReport() {
        return latestReport;
    }

    public void setLatestReport(Report latestReport) {
        this.latestReport = latestReport;
    }

    public IDiscordSynthesis getPlugin() {
        return plugin;
    }

    public LoggingManager getLoggingManager() {
        return managerRegistry != null ? managerRegistry.getLoggingManager().orElse(null) : null;
    }

    public Map<String, String> getPendingAuthorizations() {
        return pendingAuthorizations;
    }

    public Map<String, String> getUnauthorizedPlayers() {
        return unauthorizedPlayers;
    }

    public GroupSyncManager getGroupSyncManager() {
        return managerRegistry != null ? managerRegistry.getGroupSyncManager().orElse(null) : null;
    }

    public RequiredLinkingManager getRequiredLinkingManager() {
        return managerRegistry != null ? managerRegistry.getRequiredLinkingManager().orElse(null) : null;
    }

    /**
     * Reads through the current ConfigurationService, which each full reload replaces.
     */
    public MessagesConfig getMessagesConfig() {
        return configurationService != null ? configurationService.getMessagesConfig() : null;
    }

    public ChatSyncManager getChatSyncManager() {
        return managerRegistry != null ? managerRegistry.getChatSyncManager().orElse(null) : null;
    }

    public EventsManager getEventsManager() {
        return managerRegistry != null ? managerRegistry.getEventsManager().orElse(null) : null;
    }

    public RewardsManager getRewardsManager() {
        return managerRegistry != null ? managerRegistry.getRewardsManager().orElse(null) : null;
    }

    public StatsManager getStatsManager() {
        return managerRegistry != null ? managerRegistry.getStatsManager().orElse(null) : null;
    }

    public AuthorizationManager getAuthorizationManager() {
        return managerRegistry != null ? managerRegistry.getAuthorizationManager().orElse(null) : null;
    }

    public BroadcastManager getBroadcastManager() {
        return managerRegistry != null ? managerRegistry.getBroadcastManager().orElse(null) : null;
    }

    public EmbedsManager getEmbedsManager() {
        return managerRegistry != null ? managerRegistry.getEmbedsManager().orElse(null) : null;
    }

    public PauseManager getPauseManager() {
        return managerRegistry != null ? managerRegistry.getPauseManager().orElse(null) : null;
    }

    public SkinsRestorerHook getSkinsRestorerHook() {
        return skinsRestorerHook;
    }

    public ProxyMessaging getProxyMessaging() {
        return managerRegistry != null ? managerRegistry.getProxyMessaging().orElse(null) : null;
    }

    /**
     * Does nothing before init(), when there is no configuration service yet.
     */
    public void setMessagesConfig(MessagesConfig config) {
        if (configurationService != null) {
            configurationService.setMessagesConfig(config);
        }
    }

    /**
     * Writes the plugin configuration through the current service; has no effect before init().
     */
    @Deprecated
    public void saveConfig() {
        if (configurationService != null) {
            configurationService.savePluginConfig();
        }
    }

    /**
     * Despite its name, it reloads the existing configuration service; before init() it does
     * nothing.
     */
    @Deprecated
    public void initializeConfig() {
        if (configurationService != null) {
            configurationService.reload();
        }
    }

    public ManagerRegistry getManagerRegistry() {
        return managerRegistry;
    }

    public ConfigurationService getConfigurationService() {
        return configurationService;
    }

    /**
     * Returns the instance from the latest init(), or null before the first one.
     */
    public CoreInitializer getInitializer() {
        return initializer;
    }

    /**
     * Null before the first init() and briefly during reload() while disable() runs.
     */
    public ApiManager getApiManager() {
        return apiManager;
    }

}
