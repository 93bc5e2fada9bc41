/*
 * Builds and starts the core components for one plugin lifetime and tears them down again in
 * shutdown(). initialize() runs a fixed sequence: configuration, validation, Discord bot,
 * listeners, logging, rate limiting, placeholders, webhooks, database, commands, events, proxy
 * messaging, feature managers and stats. It then asks the LifecycleManager to initialize what was
 * registered with it. Each instance owns its own ManagerRegistry, LifecycleManager and
 * ConfigurationService, so Core creates a new one per init(). When a Spigot server runs in proxy
 * mode, the bot, webhooks, commands, feature managers, stats and API implementation are skipped.
 */
package me.nordavio.discordsynthesis.core;

import java.util.concurrent.TimeUnit;

import me.nordavio.discordsynthesis.core.api.DiscordSynthesisAPI;
import me.nordavio.discordsynthesis.core.bot.DiscordBot;
import me.nordavio.discordsynthesis.core.commands.BroadcastCommand;
import me.nordavio.discordsynthesis.core.commands.ConnectCommand;
import me.nordavio.discordsynthesis.core.commands.DSCommand;
import me.nordavio.discordsynthesis.core.commands.DisconnectCommand;
import me.nordavio.discordsynthesis.core.commands.DiscordCommand;
import me.nordavio.discordsynthesis.core.commands.LinkCommand;
import me.nordavio.discordsynthesis.core.commands.PinCommand;
import me.nordavio.discordsynthesis.core.commands.VerifyCommand;
import me.nordavio.discordsynthesis.core.commands.ReportBugCommand;
import me.nordavio.discordsynthesis.core.commands.ReportCommand;
import me.nordavio.discordsynthesis.core.commands.ReportManageCommand;
import me.nordavio.discordsynthesis.core.commands.UnlinkCommand;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.database.CachedDatabase;
import me.nordavio.discordsynthesis.core.database.mysql.MySQL;
import me.nordavio.discordsynthesis.core.database.sqllite.SQLite;
import me.nordavio.discordsynthesis.core.interactivechat.InteractiveChatManager;
import me.nordavio.discordsynthesis.core.managers.AuthorizationManager;
import me.nordavio.discordsynthesis.core.managers.BanSyncManager;
import me.nordavio.discordsynthesis.core.managers.BroadcastManager;
import me.nordavio.discordsynthesis.core.managers.ChatSyncManager;
import me.nordavio.discordsynthesis.core.managers.CommandsManager;
import me.nordavio.discordsynthesis.core.managers.ConsoleCommandManager;
import me.nordavio.discordsynthesis.core.managers.EmbedsManager;
import me.nordavio.discordsynthesis.core.managers.EventsManager;
import me.nordavio.discordsynthesis.core.managers.GroupSyncManager;
import me.nordavio.discordsynthesis.core.managers.LifecycleManager;
import me.nordavio.discordsynthesis.core.managers.LoggingManager;
import me.nordavio.discordsynthesis.core.managers.PauseManager;
import me.nordavio.discordsynthesis.core.managers.RequiredLinkingManager;
import me.nordavio.discordsynthesis.core.managers.RewardsManager;
import me.nordavio.discordsynthesis.core.managers.StatsManager;
import me.nordavio.discordsynthesis.core.managers.VoiceManager;
import me.nordavio.discordsynthesis.core.messaging.ProxyMessaging;
import me.nordavio.discordsynthesis.core.messaging.ProxyMessagingFactory;
import me.nordavio.discordsynthesis.core.services.ConfigurationService;
import me.nordavio.discordsynthesis.core.services.ManagerBuilder;
import me.nordavio.discordsynthesis.core.services.ManagerRegistry;
import me.nordavio.discordsynthesis.core.stats.StatRegistry;
import me.nordavio.discordsynthesis.core.stats.stats.PlayerCountStat;
import me.nordavio.discordsynthesis.core.stats.stats.UniquePlayerCountStat;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.ConfigValidator;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PlaceholderEngine;
import me.nordavio.discordsynthesis.core.util.RateLimiter;
import me.nordavio.discordsynthesis.core.util.WebhookManager;

public class CoreInitializer {

    private final IDiscordSynthesis plugin;
    private final PluginType pluginType;
    /**
     * Collects components as they are built; initializeAll() runs at the end of initialize() and
     * shutdownAll() runs last in shutdown().
     */
    private final LifecycleManager lifecycleManager;
    private final ManagerRegistry managerRegistry;
    private final ConfigurationService configurationService;
    /**
     * Stays null in proxy standalone mode; it is set only in initialize().
     */
    private DiscordBot discordBot;

    public CoreInitializer(IDiscordSynthesis plugin, PluginType pluginType) {
        this.plugin = plugin;
        this.pluginType = pluginType;
        this.lifecycleManager = new LifecycleManager(plugin.getLogger());
        this.managerRegistry = new ManagerRegistry();
        this.configurationService = new ConfigurationService(plugin);
    }

    public void initialize() {
        plugin.getLogger().info("Initializing DiscordSynthesis Core...");

        // Configuration is loaded first because the steps below read it through ConfigUtil and the
        // messages config.
        configurationService.initialize();
        lifecycleManager.register(configurationService);

        ConfigUtil configUtil = new ConfigUtil(plugin);

        // True only for a Spigot server with proxy mode on; any other plugin type gets false
        // whatever the setting and runs the full bot setup.
        boolean isProxyStandaloneMode = pluginType == PluginType.SPIGOT && configUtil.core().isProxyMode();

        if (isProxyStandaloneMode) {
            plugin.getLogger().info("Proxy mode detected - skipping Discord bot and channel validation");
        }

        ConfigValidator validator = new ConfigValidator(plugin);
        boolean validationPassed = validator.validateAll(isProxyStandaloneMode);

        // A failed validation is only logged; loading goes on with whatever settings were read.
        if (!validationPassed) {
            plugin.getLogger().severe("Configuration validation failed! Please fix the errors above.");
            plugin.getLogger().severe("The plugin will continue to load, but features may not work correctly.");
        }

        ModuleGuard.validateAllModuleDependencies(plugin);

        if (!isProxyStandaloneMode) {
            discordBot = new DiscordBot(plugin);
            // Without a bot, initialize() stops here, with no listeners, database, managers or
            // lifecycle initialization, and Core's getters for them return null. In standalone
            // mode this block is skipped and discordBot stays null.
            if (discordBot.getBot() == null) return;
        }

        // Listeners are registered only once a bot exists or in standalone mode.
        plugin.initializeEvents();

        LoggingManager loggingManager = new LoggingManager(plugin);
        managerRegistry.setLoggingManager(loggingManager);

        RateLimiter rateLimiter = new RateLimiter();
        managerRegistry.register(RateLimiter.class, rateLimiter);

        // Clears the rate limiter every 300 seconds, that is, every five minutes.
        plugin.scheduleRepeatingTask(rateLimiter::cleanup, 300);

        PlaceholderEngine placeholderEngine = new PlaceholderEngine(plugin);
        managerRegistry.register(PlaceholderEngine.class, placeholderEngine);

        // Same test as !isProxyStandaloneMode, evaluated again from the configuration; the webhook
        // manager is also handed to the lifecycle manager.
        if (pluginType != PluginType.SPIGOT || !configUtil.core().isProxyMode()) {
            WebhookManager webhookManager = new WebhookManager(plugin);
            managerRegistry.register(WebhookManager.class, webhookManager);
            lifecycleManager.register(webhookManager);
        }

        CachedDatabase database;
        // Uses MySQL when its settings say enabled and SQLite otherwise; either one is wrapped in
        // a CachedDatabase and loaded before it is registered, so the registry only receives a
        // loaded database.
        if (configUtil.core().getMySQLSettings().enabled()) {
            database = new CachedDatabase(plugin, new MySQL(plugin));
        } else {
            database = new CachedDatabase(plugin, new SQLite(plugin));
        }
        database.load();
        managerRegistry.setDatabase(database);

        if (pluginType != PluginType.SPIGOT || !configUtil.core().isProxyMode()) {
            CommandsManager commandsManager = initializeCommands();
            managerRegistry.setCommandsManager(commandsManager);
            lifecycleManager.register(commandsManager);
        }

        // The events manager is built in both modes, unlike the commands.
        EventsManager eventsManager = new EventsManager(plugin);
        managerRegistry.setEventsManager(eventsManager);
        lifecycleManager.register(eventsManager);

        // The factory can return null; only a non-null result is initialized and stored, and
        // Core.reload() checks for it before registering proxy handlers.
        ProxyMessaging proxyMessaging = ProxyMessagingFactory.create(plugin);
        if (proxyMessaging != null) {
            proxyMessaging.initialize();
            managerRegistry.setProxyMessaging(proxyMessaging);
        }

        if (pluginType != PluginType.SPIGOT || !configUtil.core().isProxyMode()) {
            initializeFeatureManagers();

            // Stats are collected in a StatRegistry filled by registerStats(), which is then given
            // to the StatsManager.
            StatRegistry registry = new StatRegistry();
            registerStats(registry);
            StatsManager statsManager = new StatsManager(plugin, registry);
            managerRegistry.setStatsManager(statsManager);
            lifecycleManager.register(statsManager);

            // Deferred through the scheduler; discordBot is not null here, because this branch
            // excludes standalone mode and a missing bot has already returned. The console manager
            // is created inside the task and is started by calling initialize() directly, with the
            // log appender turned on right after it.
            plugin.scheduleTask(() -> {
                if (ModuleGuard.isEnabled(plugin, Modules.SERVER_STATUS)) {
                    discordBot.sendMessageAsync(
                        configUtil.channels().getChannels().serverStatus(),
                        configurationService.getMessagesConfig().getServerStartMessage()
                    );
                }

                statsManager.updateStats();

                if (ModuleGuard.isEnabled(plugin, Modules.CONSOLE)) {
                    ConsoleCommandManager consoleCommandManager = new ConsoleCommandManager(plugin);
                    managerRegistry.setConsoleCommandManager(consoleCommandManager);
                    lifecycleManager.register(consoleCommandManager);
                    consoleCommandManager.initialize();
                    plugin.initLogAppender();
                }
            });

            // Skipped in standalone mode, so no API implementation is set by this code there.
            DiscordSynthesisAPI.setImplementation(new DiscordSynthesisAPI(plugin.getCore()));
        }

        lifecycleManager.register(managerRegistry);

        // Covers the components registered above; the console manager from the scheduled task is
        // registered separately when that task runs.
        lifecycleManager.initializeAll();

        plugin.getLogger().info("DiscordSynthesis Core initialized successfully");
    }

    /**
     * Each feature manager is built and handed to a ManagerBuilder tied to this registry and
     * lifecycle manager; Spigot adds VoiceManager, and also InteractiveChatManager when its module
     * is on.
     */
    private void initializeFeatureManagers() {
        ManagerBuilder builder = ManagerBuilder.create(plugin, managerRegistry, lifecycleManager);

        builder.register(GroupSyncManager.class, new GroupSyncManager(plugin))
                .register(RequiredLinkingManager.class, new RequiredLinkingManager(plugin))
                .register(ChatSyncManager.class, new ChatSyncManager(plugin))
                .register(AuthorizationManager.class, new AuthorizationManager(plugin))
                .register(BroadcastManager.class, new BroadcastManager(plugin))
                .register(EmbedsManager.class, new EmbedsManager(plugin))
                .register(PauseManager.class, new PauseManager(plugin))
                .register(BanSyncManager.class, new BanSyncManager(plugin));

        if (pluginType == PluginType.SPIGOT) {
            builder.register(VoiceManager.class, new VoiceManager(plugin));
        }

        RewardsManager rewardsManager = new RewardsManager(plugin);
        builder.register(RewardsManager.class, rewardsManager);
        // RewardsManager, like InteractiveChatManager below, is started here by calling
        // initialize() directly.
        rewardsManager.initialize();

        if (pluginType == PluginType.SPIGOT && ModuleGuard.isEnabled(plugin, Modules.INTERACTIVE_CHAT)) {
            InteractiveChatManager interactiveChatManager = new InteractiveChatManager(plugin);
            managerRegistry.setInteractiveChatManager(interactiveChatManager);
            lifecycleManager.register(interactiveChatManager);
            interactiveChatManager.initialize();
        }

        // Fetched once, after GroupSyncManager was registered above, and captured by the repeating
        // task below.
        GroupSyncManager groupSyncManager = managerRegistry.requireGroupSyncManager();
        ConfigUtil configUtil = new ConfigUtil(plugin);
        if (ModuleGuard.isEnabled(plugin, Modules.SYNCHRONIZATION) && configUtil.synchronization().isReSyncEveryonePeriodically()) {
            // The configured timer is multiplied by 60 to get the seconds scheduleRepeatingTask
            // expects, and the cast drops any fraction: 2.5 gives 150, and 1.005 gives about 60.3,
            // which becomes 60.
            long interval = (long) (configUtil.synchronization().getReSyncEveryoneTimer() * 60.0);
            // Each tick hands the work to an async task that calls syncPlayer for the players
            // executeOnAllPlayers visits; the lambda returns null only because the function type
            // is Function<IDSPlayer, Void>.
            plugin.scheduleRepeatingTask(() -> plugin.scheduleAsyncTask(() -> plugin.executeOnAllPlayers(p -> {
                groupSyncManager.syncPlayer(p);
                return null;
            })), interval);
        }
    }

    /**
     * Registers twelve commands in a fresh CommandsManager; it is called only outside standalone
     * mode.
     */
    private CommandsManager initializeCommands() {
        CommandsManager commandsManager = new CommandsManager();

        commandsManager.registerCommand(new ConnectCommand());
        commandsManager.registerCommand(new LinkCommand());
        commandsManager.registerCommand(new ReportCommand());
        commandsManager.registerCommand(new ReportBugCommand());
        commandsManager.registerCommand(new ReportManageCommand());
        commandsManager.registerCommand(new DSCommand());
        commandsManager.registerCommand(new BroadcastCommand());
        commandsManager.registerCommand(new DisconnectCommand());
        commandsManager.registerCommand(new UnlinkCommand());
        commandsManager.registerCommand(new DiscordCommand());
        commandsManager.registerCommand(new PinCommand());
        commandsManager.registerCommand(new VerifyCommand());

        return commandsManager;
    }

    /**
     * Registers PlayerCountStat and UniquePlayerCountStat, each given its own settings from the
     * stats configuration.
     */
    private void registerStats(StatRegistry registry) {
        ConfigUtil configUtil = new ConfigUtil(plugin);

        registry.registerStat(new PlayerCountStat(plugin, configUtil.stats().getPlayerCount()));
        registry.registerStat(new UniquePlayerCountStat(plugin, configUtil.stats().getUniquePlayersCount()));
    }

    /**
     * Tasks are stopped first, then proxy messaging, the bot and the database, and finally
     * everything in the lifecycle manager. Each bot step catches its own exceptions, so a failing
     * Discord call does not block the later steps.
     */
    public void shutdown() {
        plugin.getLogger().info("Shutting down DiscordSynthesis Core...");

        plugin.stopAllTasks();

        // Mirrors the console module check in initialize(); the module state is read again at this
        // point.
        if (ModuleGuard.isEnabled(plugin, Modules.CONSOLE)) {
            plugin.disableLogAppender();
        }

        managerRegistry.getProxyMessaging().ifPresent(ProxyMessaging::shutdown);

        // Skipped in standalone mode and when no bot was created.
        if (discordBot != null && discordBot.getBot() != null) {
            if (ModuleGuard.isEnabled(plugin, Modules.SERVER_STATUS)) {
                ConfigUtil configUtil = new ConfigUtil(plugin);

                try {
                    // Waits up to 3 seconds for the stop message and then 500 ms more before the
                    // bot shuts down; a timeout or failure lands in the catch, is logged and skips
                    // the pause.
                    discordBot.sendMessage(
                            configUtil.channels().getChannels().serverStatus(),
                            configurationService.getMessagesConfig().getServerStopMessage()
                    ).get(3, TimeUnit.SECONDS);

                    Thread.sleep(500);
                } catch (Exception e) {
                    plugin.getLogger().warning("Failed to send server stop message: " + e.getMessage());
                }
            }

            try {
                discordBot.shutdown();
            } catch (Exception e) {
                plugin.getLogger().severe("Error during Discord bot shutdown: " + e.getMessage());
            }
        }

        // Closed after the bot, and only if initialize() got far enough to register a database.
        managerRegistry.getDatabase().ifPresent(CachedDatabase::close);

        lifecycleManager.shutdownAll();

        plugin.getLogger().info("DiscordSynthesis Core shutdown complete");
    }

    public LifecycleManager getLifecycleManager() {
        return lifecycleManager;
    }

    public ManagerRegistry getManagerRegistry() {
        return managerRegistry;
    }

    public ConfigurationService getConfigurationService() {
        return configurationService;
    }

    /**
     * Null in standalone mode or before initialize(); when bot creation failed, the object is
     * non-null but its getBot() is null.
     */
    public DiscordBot getDiscordBot() {
        return discordBot;
    }

}
