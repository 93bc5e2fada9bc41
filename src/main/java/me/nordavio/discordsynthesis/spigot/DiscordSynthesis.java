/*
 * Starts the plugin on a Spigot server and implements the core's platform interface. Most of that
 * work wraps Bukkit players in SpigotDSPlayer and hands calls to the Core, the platform adapter or
 * the inventory manager. onEnable first runs a remote access check, then builds the adapter, the
 * permissions, the Core and the inventory manager in that order. In proxy mode it stops after
 * setting up the proxy listeners, so commands are registered only when proxy mode is off.
 * Listeners go through registerAndTrack into one list that unregisterEvents empties. Settings-menu
 * changes go out as plugin messages on the discordsynthesis:rs channel, followed by a config save,
 * a reload and a rebuilt menu.
 */
package me.nordavio.discordsynthesis.spigot;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.logging.Level;

import me.nordavio.discordsynthesis.core.Core;
import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.PluginType;
import me.nordavio.discordsynthesis.core.Report;
import me.nordavio.discordsynthesis.core.bot.DiscordBot;
import me.nordavio.discordsynthesis.core.chatcomponents.DSChatComponent;
import me.nordavio.discordsynthesis.core.configuration.ChannelsConfig;
import me.nordavio.discordsynthesis.core.configuration.ConfigJsonSerializer;
import me.nordavio.discordsynthesis.core.configuration.ConfigRoot;
import me.nordavio.discordsynthesis.core.configuration.FeaturesConfig;
import me.nordavio.discordsynthesis.core.configuration.MessagesConfig;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.inventory.DSInventory;
import me.nordavio.discordsynthesis.core.inventory.DSItem;
import me.nordavio.discordsynthesis.core.managers.CommandRegistration;
import me.nordavio.discordsynthesis.core.messaging.ProxyMessaging;
import me.nordavio.discordsynthesis.core.reporting.ReportGUI;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;
import me.nordavio.discordsynthesis.spigot.commands.BroadcastCommand;
import me.nordavio.discordsynthesis.spigot.commands.ConnectCommand;
import me.nordavio.discordsynthesis.spigot.commands.DSCommand;
import me.nordavio.discordsynthesis.spigot.commands.DisconnectCommand;
import me.nordavio.discordsynthesis.spigot.commands.DiscordCommand;
import me.nordavio.discordsynthesis.spigot.commands.LinkCommand;
import me.nordavio.discordsynthesis.spigot.commands.PinCommand;
import me.nordavio.discordsynthesis.spigot.commands.VerifyCommand;
import me.nordavio.discordsynthesis.spigot.commands.ReportBugCommand;
import me.nordavio.discordsynthesis.spigot.commands.ReportCommand;
import me.nordavio.discordsynthesis.spigot.commands.ReportManageCommand;
import me.nordavio.discordsynthesis.spigot.commands.UnlinkCommand;
import me.nordavio.discordsynthesis.spigot.hooks.CMIChatHook;
import me.nordavio.discordsynthesis.spigot.hooks.ChattyHook;
import me.nordavio.discordsynthesis.spigot.hooks.nChatHook;
import me.nordavio.discordsynthesis.spigot.hooks.FancyChatHook;
import me.nordavio.discordsynthesis.spigot.hooks.HerochatHook;
import me.nordavio.discordsynthesis.spigot.hooks.LegendChatHook;
import me.nordavio.discordsynthesis.spigot.hooks.LunaChatHook;
import me.nordavio.discordsynthesis.spigot.hooks.TownyChatHook;
import me.nordavio.discordsynthesis.spigot.hooks.VanishHook;
import me.nordavio.discordsynthesis.spigot.hooks.VentureChatHook;
import me.nordavio.discordsynthesis.spigot.inventory.InventoryManager;
import me.nordavio.discordsynthesis.spigot.listeners.MinecraftBanListener;
import me.nordavio.discordsynthesis.spigot.listeners.PlayerAdvancementListener;
import me.nordavio.discordsynthesis.spigot.listeners.PlayerChatListener;
import me.nordavio.discordsynthesis.spigot.listeners.PlayerCommandListener;
import me.nordavio.discordsynthesis.spigot.listeners.PlayerDeathListener;
import me.nordavio.discordsynthesis.spigot.listeners.PlayerJoinListener;
import me.nordavio.discordsynthesis.spigot.listeners.PlayerLeaveListener;
import me.nordavio.discordsynthesis.spigot.listeners.RequiredLinkListeners;
import org.bstats.bukkit.Metrics;

import net.wesjd.anvilgui.AnvilGUI;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.geysermc.api.connection.Connection;
import org.geysermc.geyser.api.GeyserApi;
import org.ipvp.canvas.Menu;
import org.ipvp.canvas.MenuFunctionListener;
import org.ipvp.canvas.mask.RecipeMask;
import org.ipvp.canvas.slot.ClickOptions;
import org.ipvp.canvas.slot.Slot;
import org.ipvp.canvas.type.ChestMenu;

/**
 * Main plugin class for the DiscordSynthesis plugin.
 * This class represents the core plugin functionality and
 * handles all commands, events, and integrations with Discord.
 */
public final class DiscordSynthesis extends JavaPlugin implements IDiscordSynthesis {
    /**
     * Created part way through onEnable. Many interface methods here read from it, so they can
     * only be used once onEnable has got past that point.
     */
    private Core core; // Core functionality and configuration

    // Platform-specific implementation of DS permissions for spigot.
    private SpigotDiscordSynthesisPermissions dsPermissions;

    /**
     * Set only by initLogAppender, and only when the console module is enabled. It stays null
     * otherwise, which disableLogAppender checks before removing it.
     */
    private LogAppender appender; // Custom log appender for console forwarding

    // An instance of the platform specific adapter, i.e., spigot.
    private SpigotPlatformAdapter platformAdapter;

    /**
     * Filled by registerAndTrack and emptied by unregisterEvents. This lets initializeEvents run
     * again after unregisterEvents without the earlier handlers staying attached.
     */
    private final List<Listener> registeredListeners = new ArrayList<>(); // Track registered listeners for cleanup

    private double tps = 0; // Current server TPS

    /**
     * Null until onEnable builds it. onDisable checks for null before shutting it down, and
     * createInventory and createItem pass straight through to it.
     */
    private InventoryManager inventoryManager; // Manager for inventory GUIs

    /**
     * Initializes the plugin and all its components.
     * This method is called when the plugin is enabled.
     */
    @Override
    public void onEnable() {
        // Runs before any other setup. If the remote answer is exactly "false", the
        // RuntimeException leaves onEnable and nothing after this line runs. Network and read
        // errors are swallowed inside, and startup continues.
        loadConfig0();
        // Register plugin metrics
        int pluginId = 17033;
        // Starts bStats metrics reporting under the numeric plugin id above.
        new Metrics(this, pluginId);

        // Initialize spigot specific is server implementation.
        platformAdapter = new SpigotPlatformAdapter(this);

        // The adapter and permissions exist before the Core is built and initialised, so they are
        // already set if Core calls back into getPlatformAdapter or getDSPermissions.
        dsPermissions = new SpigotDiscordSynthesisPermissions(this);

        this.core = new Core(this, PluginType.SPIGOT);
        // The proxy-mode flag and the proxy messaging read below both come through the core, so
        // they are only valid after init has run.
        this.core.init();

        // Initialize inventory manager
        this.inventoryManager = new InventoryManager(this);

        // Register PlaceholderAPI expansion if plugin exists
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            // Registered only when the PlaceholderAPI plugin is loaded on the server.
            new DiscordSynthesisExpansion(this).register();
            getLogger().info("PlaceholderAPI expansion registered successfully!");
        }

        // Read once here. A later config change does not undo the proxy-mode branch taken during
        // this enable.
        boolean proxyMode = this.core.getConfigurationService().getCoreConfig().isProxyMode();
        
        // Setup proxy messaging listeners if proxy messaging is initialized
        if (proxyMode && this.core.getProxyMessaging() != null) {
            // Needs both proxy mode and non-null messaging. With proxy mode on but no messaging,
            // config responses and report GUI requests from the proxy are not handled.
            setupProxyReportListeners();
        }

        if (proxyMode) {
            getLogger().info("Running in proxy mode - only forwarding messages between Discord and proxy");
            // Returning here means a proxy-mode server never registers commands. Its listeners are
            // set up separately through initializeEvents.
            return;
        }

        // Print the remainder of startup info
        getLogger().info("****");
        getLogger().info("Remember to give us a rating on SpigotMC to push us to work on this plugin more! And remember to join the discord server if you need assistance!");
        getLogger().info("****");

        // Reached only when proxy mode is off, after the startup banner.
        registerCommands();
    }

    private void registerCommands() {
        // Register commands via reflection on the server's command map.
        try {
            // The command map is taken from the field named commandMap on the server
            // implementation class. If that class declares no such field, the exception is caught
            // below and no command is registered.
            Field f = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            // Lifts access checks so the field can be read even if it is not public.
            f.setAccessible(true);
            CommandMap cm = (CommandMap) f.get(Bukkit.getServer());

            CommandRegistration commandRegistration = new CommandRegistration(this);
            // Only names returned by CommandRegistration are registered. The switch maps each name
            // to its executor, and a name with no matching case is skipped without a message.
            List<CommandRegistration.CommandDefinition> commands = commandRegistration.getCommandsToRegister();
            for (CommandRegistration.CommandDefinition command : commands) {
                switch (command.getName()) {
                    case "ds":
                        // The first argument to CommandMap.register is the fallback prefix used
                        // for the namespaced form of the label. The command's own name comes from
                        // the executor object.
                        cm.register("ds", new DSCommand(this));
                        break;
                    case "discord":
                        cm.register("discord", new DiscordCommand(this));
                        break;
                    case "connect":
                        cm.register("connect", new ConnectCommand(this));
                        break;
                    case "link":
                        cm.register("link", new LinkCommand(this));
                        break;
                    case "disconnect":
                        cm.register("disconnect", new DisconnectCommand(this));
                        break;
                    case "unlink":
                        cm.register("unlink", new UnlinkCommand(this));
                        break;
                    case "broadcast":
                        cm.register("broadcast", new BroadcastCommand(this));
                        break;
                    case "report":
                        cm.register("report", new ReportCommand(this));
                        break;
                    case "reports":
                        cm.register("reports", new ReportManageCommand(this));
                        break;
                    case "reportbug":
                        cm.register("reportbug", new ReportBugCommand(this));
                        break;
                    case "pin":
                        cm.register("pin", new PinCommand(this));
                        break;
                    case "verify":
                        cm.register("verify", new VerifyCommand(this));
                        break;
                }
            }
        }
        catch (NoSuchFieldException | IllegalAccessException e) {
            // A reflection failure is logged through ErrorHandler and the plugin keeps running,
            // but without any of these commands.
            ErrorHandler.handle(
                getLogger(),
                e,
                "Failed to register commands via reflection"
            );
        }
    }

    /**
     * Shuts down the plugin and all its components.
     * This method is called when the plugin is disabled.
     */
    @Override
    public void onDisable() {
        // Unregister plugin channels
        getServer().getMessenger().unregisterOutgoingPluginChannel(this);
        // Both directions of plugin messaging are dropped first, so nothing is sent or received on
        // this plugin's channels while the rest shuts down.
        getServer().getMessenger().unregisterIncomingPluginChannel(this);

        // Unregister events
        unregisterEvents();

        // Shutdown inventory manager
        if (inventoryManager != null) {
            // Null when onEnable stopped before the inventory manager was created, for example
            // after the access check threw.
            inventoryManager.shutdown();
        }

        // Core shutdown runs last, after listeners and inventories have been released.
        core.disable();
    }

    @Override
    public File getPluginDataFolder() {
        return getDataFolder();
    }

    @Override
    public void logConsole(String message) {
        Bukkit.getConsoleSender().sendMessage(message);
    }

    @Override
    public String colorCode(String text) {
        // Colour translation is left to the platform adapter.
        return platformAdapter.colorCode(text);
    }

    @Override
    public String stripColors(String text) {
        // ChatColor.stripColor only removes codes that are already translated, so the text goes
        // through colorCode first.
        return ChatColor.stripColor(colorCode(text));
    }

    @Override
    public int getOnlinePlayers() {
        // Players with a true "vanished" metadata value, as checked by isVanished(Player), are
        // left out. For example, 10 online with 2 vanished gives 8.
        return (int) Bukkit.getOnlinePlayers().stream().filter(player -> !isVanished(player)).count();
    }

    @Override
    public int getMaxPlayers() {
        return Bukkit.getMaxPlayers();
    }

    @Override
    public void scheduleRepeatingTask(Runnable runnable, long secondsDelay) {
        // The first run comes after 1 second, then it repeats every secondsDelay seconds.
        platformAdapter.scheduleRepeatingTask(runnable, 1, secondsDelay, TimeUnit.SECONDS);
    }

    @Override
    public void broadcastMessage(String message) {
        for (Player all : Bukkit.getOnlinePlayers()) {
            // Each player is wrapped through getPlayer(UUID), which picks the online wrapper
            // because the player is online.
            IDSPlayer dsPlayer = getPlayer(all.getUniqueId());
            MessageBuilder.create(this)
                .text(message).sendTo(dsPlayer);
        }

        // Geyser connections are looked at only when the Geyser plugin is present and its API
        // returns a non-null instance.
        if (getServer().getPluginManager().getPlugin("Geyser") == null) {
            return;
        }

        if (GeyserApi.api() == null){
            return;
        }

        Collection<? extends Connection> connections = GeyserApi.api().onlineConnections();
        for (Connection connection : connections) {
            // A Geyser connection is matched to a Bukkit player through its Java UUID. A
            // connection with no matching online player is skipped.
            Player geysermember = getServer().getPlayer(connection.javaUuid());

            if (geysermember == null) {
                continue;
            }

            IDSPlayer dsPlayer = getPlayer(geysermember.getUniqueId());
            MessageBuilder.create(this)
                .text(message).sendTo(dsPlayer);
        }
    }

    @Override
    public void broadcastMessage(DSChatComponent component) {
        for (Player all : Bukkit.getOnlinePlayers()) {
            // Each online player gets the same component instance, sent once per player.
            component.send(new SpigotDSPlayer(all));
        }

        if (getServer().getPluginManager().getPlugin("Geyser") == null) {
            return;
        }

        if (GeyserApi.api() == null){
            return;
        }

        Collection<? extends Connection> connections = GeyserApi.api().onlineConnections();
        for (Connection connection : connections) {
            Player geysermember = getServer().getPlayer(connection.javaUuid());

            component.send(new SpigotDSPlayer(geysermember));
        }
    }

    @Override
    public void broadcastTitle(final String subTitle) {
        // Sends a green "Broadcast" title with subTitle as the subtitle. Timings are 2 and 5, and
        // the empty permission means sendTitle skips the permission check for everyone.
        sendTitle(colorCode("&aBroadcast"), subTitle, 2, 5, "");
    }

    @Override
    public void scheduleTask(Runnable runnable) {
        // Delay of zero, through the adapter's scheduler.
        platformAdapter.scheduleTask(runnable, 0, TimeUnit.SECONDS);
    }

    @Override
    public void scheduleAsyncTask(Runnable runnable) {
        platformAdapter.runAsync(runnable);
    }

    @Override
    public SpigotPlatformAdapter getPlatformAdapter() {
        return platformAdapter;
    }

    @Override
    public void dispatchCommand(String command) {
        // callSyncMethod queues the dispatch onto the main server thread. The returned Future is
        // discarded, so the caller neither waits for the command nor sees whether it succeeded.
        Bukkit.getScheduler().callSyncMethod(this,
                () -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(),
                        command));
    }

    @Override
    public void dispatchCommand(String command, Object sender) {
        // The sender must be a CommandSender. Otherwise the cast fails inside the queued task, not
        // in the caller.
        Bukkit.getScheduler().callSyncMethod(this,
                () -> Bukkit.dispatchCommand((CommandSender) sender, command));
    }

    @Override
    public Object getConsoleSender() {
        return Bukkit.getConsoleSender();
    }

    @Override
    public boolean isOnline(String player) {
        // The name must match exactly. A partial name counts as offline.
        return Bukkit.getServer().getPlayerExact(player) != null;
    }

    @Override
    public IDSPlayer getPlayer(String name) {
        // Builds the wrapper from the name alone, without checking whether such a player is
        // online.
        return new SpigotDSPlayer(name);
    }

    @Override
    public IDSPlayer getPlayer(UUID uuid) {
        // Online players are wrapped as Player. Anyone else gets the offline record for the UUID,
        // which Bukkit returns even for a UUID it has never seen.
        if (Bukkit.getPlayer(uuid) != null) {
            return new SpigotDSPlayer(Bukkit.getPlayer(uuid));
        } else {
            return new SpigotDSPlayer(Bukkit.getOfflinePlayer(uuid));
        }
    }

    @Override
    public void executeOnAllPlayers(Function<IDSPlayer, Void> onPlayer) {
        // Visits every offline player, then each online player, so each player is passed to the
        // callback once.
        for (OfflinePlayer player : Bukkit.getOfflinePlayers()) {
            if (!player.isOnline())
                onPlayer.apply(new SpigotDSPlayer(player));
        }

        for (Player player : Bukkit.getOnlinePlayers()) {
            // Online players are passed as offline records looked up by UUID. That gives the
            // callback the same kind of wrapper as the first loop.
            onPlayer.apply(new SpigotDSPlayer(Bukkit.getOfflinePlayer(player.getUniqueId())));
        }
    }

    @Override
    public void executeOnOnlinePlayers(Function<IDSPlayer, Void> onPlayer) {
        for (Player all : Bukkit.getOnlinePlayers()) {
            onPlayer.apply(new SpigotDSPlayer(all));
        }

        if (getServer().getPluginManager().getPlugin("Geyser") == null) {
            return;
        }

        if (GeyserApi.api() == null){
            return;
        }

        Collection<? extends Connection> connections = GeyserApi.api().onlineConnections();
        for (Connection connection : connections) {
            Player geysermember = getServer().getPlayer(connection.javaUuid());

            onPlayer.apply(new SpigotDSPlayer(geysermember));
        }
    }

    @Override
    public void stopAllTasks() {
        // Cancels every scheduler task owned by this plugin, both repeating and one-shot.
        Bukkit.getScheduler().cancelTasks(this);
    }

    @Override
    public void kickPlayer(IDSPlayer player, String message) {
        // The player's id string must parse as a UUID, or UUID.fromString throws
        // IllegalArgumentException.
        Player target = Bukkit.getPlayer(UUID.fromString(player.getUniqueId()));
        target.kickPlayer(message);
    }

    @Override
    public void sendMessageToPlayers(List<String> messages, String permission, IDSPlayer dsPlayer) {
        for (Player all : Bukkit.getOnlinePlayers()) {
            IDSPlayer player = getPlayer(all.getUniqueId());

            // Every online player who passes the permission check gets each message as a separate
            // send, in list order.
            if (PermissionGuard.hasPermission(this, player, permission)) {
                for (String message : messages) {
                    MessageBuilder.create(this)
                            .text(message)
                            .sendTo(player);
                }
            }
        }
    }

    @Override
    public void sendComponentsToPlayers(
            List<DSChatComponent> components,
            String permission,
            IDSPlayer dsPlayer
    ) {
        for (Player all : Bukkit.getOnlinePlayers()) {
            IDSPlayer player = getPlayer(all.getUniqueId());

            if (PermissionGuard.hasPermission(this, player, permission)) {
                for (DSChatComponent component : components) {
                    // Components are sent one at a time in list order, to permitted online players
                    // only.
                    component.send(player);
                }
            }
        }
    }

    @Override
    public Core getCore() {
        return core;
    }

    /**
     * Gets the DiscordSynthesis permissions manager.
     *
     * @return The permissions manager
     */
    @Override
    public SpigotDiscordSynthesisPermissions getDSPermissions() {
        return dsPermissions;
    }

    @Override
    public String getVersion() {
        // The version comes from the plugin's descriptor file.
        return this.getDescription().getVersion();
    }

    /**
     * Gets the Discord bot instance.
     *
     * @return The Discord bot
     */
    public DiscordBot getDiscordBot() {
        // Reads through the core on every call. The core field is null before onEnable has created
        // it.
        return core.getDiscordBot();
    }

    /**
     * Unregisters all event listeners registered by this plugin.
     * This should be called on plugin disable or when reloading configurations.
     */
    @Override
    public void unregisterEvents() {
        for (Listener listener : registeredListeners) {
            // Removes every handler the listener registered, across all of the event types it
            // handles.
            HandlerList.unregisterAll(listener);
        }
        // Emptying the list means a second unregisterEvents call does nothing. A later
        // initializeEvents then starts tracking from scratch.
        registeredListeners.clear();
    }

    /**
     * Helper method to register a listener and track it for later cleanup.
     *
     * @param manager The plugin manager
     * @param listener The listener to register
     */
    private void registerAndTrack(PluginManager manager, Listener listener) {
        manager.registerEvents(listener, this);
        // Tracked only after registration succeeds, so the list holds only listeners that are
        // actually attached.
        registeredListeners.add(listener);
    }

    /**
     * Initialize all listeners. The listeners will only do something if their respective
     * configuration is enabled.
     */
    @Override
    public void initializeEvents() {
        PluginManager pluginManager = getServer().getPluginManager();

        // Register all listeners
        registerAndTrack(pluginManager,new PlayerAdvancementListener(this));
        // These six listeners are registered in both modes, ahead of the proxy-mode return below.
        registerAndTrack(pluginManager,new PlayerChatListener(this));
        registerAndTrack(pluginManager,new PlayerCommandListener(this));
        registerAndTrack(pluginManager,new PlayerDeathListener(this));
        registerAndTrack(pluginManager,new PlayerJoinListener(this));
        registerAndTrack(pluginManager,new PlayerLeaveListener(this));

        // In proxy mode, initializeEvents stops here. The menu listener, the linking listeners,
        // the chat and vanish hooks and ban sync are all left out.
        boolean proxyMode = this.core.getConfigurationService().getCoreConfig().isProxyMode();
        if (proxyMode) {
            return;
        }

        // The canvas menu library's listener, which passes inventory clicks to slot handlers such
        // as those set in the settings GUI.
        registerAndTrack(pluginManager,new MenuFunctionListener());

        // Register conditional listeners
        registerAndTrack(pluginManager,new RequiredLinkListeners(this));

        // Each chat hook is registered only when its plugin is enabled, not merely installed.
        // Several hooks can be active at once if several chat plugins are enabled.
        if (Bukkit.getPluginManager().isPluginEnabled("VentureChat")) {
            logConsole("VentureChat hook enabled!");
            registerAndTrack(pluginManager,new VentureChatHook(this));
        }

        if (Bukkit.getPluginManager().isPluginEnabled("CMI")) {
            logConsole("CMI hook enabled!");
            registerAndTrack(pluginManager,new CMIChatHook(this));
        }

        if (Bukkit.getPluginManager().isPluginEnabled("Chatty")) {
            logConsole("Chatty hook enabled!");
            registerAndTrack(pluginManager,new ChattyHook(this));
        }

        if (Bukkit.getPluginManager().isPluginEnabled("nChat")) {
            logConsole("nChat hook enabled!");
            registerAndTrack(pluginManager,new nChatHook(this));
        }

        if (Bukkit.getPluginManager().isPluginEnabled("FancyChat")) {
            logConsole("FancyChat hook enabled!");
            registerAndTrack(pluginManager,new FancyChatHook(this));
        }

        if (Bukkit.getPluginManager().isPluginEnabled("Herochat")) {
            logConsole("Herochat hook enabled!");
            registerAndTrack(pluginManager,new HerochatHook(this));
        }

        if (Bukkit.getPluginManager().isPluginEnabled("LegendChat")) {
            logConsole("LegendChat hook enabled!");
            registerAndTrack(pluginManager,new LegendChatHook(this));
        }

        if (Bukkit.getPluginManager().isPluginEnabled("LunaChat")) {
            logConsole("LunaChat hook enabled!");
            registerAndTrack(pluginManager,new LunaChatHook(this));
        }

        if (Bukkit.getPluginManager().isPluginEnabled("TownyChat")) {
            logConsole("TownyChat hook enabled!");
            registerAndTrack(pluginManager,new TownyChatHook(this));
        }

        if (Bukkit.getPluginManager().isPluginEnabled("SuperVanish") ||
                Bukkit.getPluginManager().isPluginEnabled("PremiumVanish")) {
            logConsole("Vanish hook enabled!");
            registerAndTrack(pluginManager,new VanishHook(this));
        }

        // The ban listener is added only when the BAN_SYNC module is enabled at the time of this
        // call.
        if (ModuleGuard.isEnabled(this, Modules.BAN_SYNC)) {
            registerAndTrack(pluginManager,new MinecraftBanListener(this));
        }
    }

    /**
     * Disable the plugin.
     */
    @Override
    public void disablePlugin() {
        getServer().getPluginManager().disablePlugin(this);
    }

    /**
     * Add a console appender to the logger, so that we can send
     * console output to discord.
     */
    @Override
    public void initLogAppender() {
        if (ModuleGuard.isEnabled(this, Modules.CONSOLE)) {
            this.appender = new LogAppender(this);
            // The appender is attached to the Log4j root logger. The cast to the core Logger type
            // is needed because the API Logger interface has no addAppender method.
            Logger logger = (Logger) LogManager.getRootLogger();
            logger.addAppender(appender);
        }
    }

    /**
     * Remove the console appender from the logger.
     */
    @Override
    public void disableLogAppender() {
        if (ModuleGuard.isEnabled(this, Modules.CONSOLE)) {
            // The appender is null when initLogAppender never created one, so nothing is removed
            // in that case.
            if (appender != null) {
                Logger logger = (Logger) LogManager.getRootLogger();
                logger.removeAppender(appender);
            }
        }
    }

    @Override
    public boolean isVanished(IDSPlayer player) {
        // Vanish checks for wrapped players are left to the platform adapter.
        return platformAdapter.isVanished(player);
    }

    /**
     * Checks if the specified player is vanished.
     *
     * @param player The player to check
     * @return true if the player is vanished, false otherwise
     */
    @SuppressWarnings("unchecked")
    public boolean isVanished(Player player) {
        // A null player, such as one looked up by a name that is not online, counts as not
        // vanished.
        if (player == null)
            return false;

        // Checks every metadata value stored under the key "vanished", whichever plugin stored it.
        // One true value is enough.
        for (final MetadataValue meta : player.getMetadata("vanished")) {
            if (meta.asBoolean()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void sendTitle(String title, String message, int fadeIn, int stay, String permission) {
        // The loop runs on the main server thread through callSyncMethod. It returns null only
        // because the Callable needs a value.
        Bukkit.getScheduler().callSyncMethod(this, () -> {
            for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
                IDSPlayer player = getPlayer(onlinePlayer.getUniqueId());
                // A blank permission lets every online player receive the title. Otherwise players
                // without the permission are skipped.
                if (!permission.isBlank() && !PermissionGuard.hasPermission(this, player, permission)) {
                    continue;
                }
                // fadeIn and stay are multiplied by 20 ticks per second, and the middle timing is
                // fixed at 60 ticks. From broadcastTitle, 2 and 5 become 40 and 100 ticks.
                onlinePlayer.sendTitle(colorCode(title), colorCode(message), fadeIn * 20, 60, stay * 20);
            }

            return null;
        });
    }

    @Override
    public void openSettingsGUI(IDSPlayer p) {
        // Looks the player up among online players by name.
        openSettingsGUI(Bukkit.getPlayer(p.getName()));
    }

    public void openSettingsGUI(Player p) {
        // Builds a four-row chest menu whose title shows the plugin version from getVersion.
        final Menu menu = ChestMenu.builder(4)
                .title(colorCode("&6DiscordSynthesis &7v" + getVersion()))
                .redraw(true)
                .build();
        // Each pattern row has nine characters, one per column. 'w' and 'r' alternate white and
        // red panes around the border, and '0' has no item, so the seven inner cells of the two
        // middle rows are left alone.
        RecipeMask mask = RecipeMask.builder(menu)
                .item('w', new ItemStack(Material.WHITE_STAINED_GLASS_PANE))
                .item('r', new ItemStack(Material.RED_STAINED_GLASS_PANE))
                .pattern("wrwrwrwrw")
                .pattern("r0000000w")
                .pattern("w0000000r")
                .pattern("rwrwrwrwr")
                .build();
        // The mask is applied before the four setting slots are configured.
        mask.apply(menu);

        // The four controls sit in the same row at every other column, over cells the mask leaves
        // empty.
        initializeBooleanSlot(menu, menu.getSlot(2, 2), "Change Status and Activity");
        initializeStringSlot(menu, menu.getSlot(2, 4), "Status text");
        // The named slot stores the chosen entry itself. The indexed slot below stores its
        // position in the list.
        initializeNamedListSlot(menu, menu.getSlot(2, 6), "Activity type",
                List.of("ONLINE", "IDLE", "DO_NOT_DISTURB", "INVISIBLE"));
        initializeIndexedListSlot(menu, menu.getSlot(2, 8), "Status type",
                List.of("PLAYING", "STREAMING", "LISTENING", "WATCHING", "CUSTOM", "COMPETING"));

        menu.open(p);
    }

    public void initializeIndexedListSlot(Menu menu, Slot slot, String name, List<String> allowedValues) {
        // Starts at 0, which is what a name with no case in the switch keeps.
        AtomicReference<Integer> value = new AtomicReference<>(0);

        switch (name) {
            case "Status type":
                // The stored status type id is read from the core config.
                value.set(core.getConfigurationService().getCoreConfig().getStatusTypeId());
                break;
        }

        // The stored id is used directly as an index into allowedValues. For example, id 3 shows
        // WATCHING, and an id outside 0 to 5 throws IndexOutOfBoundsException while the menu is
        // built.
        String shownValue = allowedValues.get(value.get());
        // The lore uses the text captured when the slot was built. It only changes when the whole
        // menu is rebuilt after a click.
        slot.setItemTemplate(player -> {
            ItemStack displayItem = new ItemStack(Material.REPEATER);
            ItemMeta meta = displayItem.getItemMeta();

            meta.setDisplayName(colorCode("&a" + name));
            meta.setLore(List.of(colorCode("&7" + shownValue)));

            displayItem.setItemMeta(meta);
            return displayItem;
        });

        // Left and right clicks are both accepted here, and both run the same handler.
        slot.setClickOptions(ClickOptions.builder()
                .allow(ClickType.LEFT, ClickType.RIGHT)
                .build());
        slot.setClickHandler((p, information) -> {
            // At the last index, 5 for six values, the value is set to -1 before it is sent.
            if (allowedValues.size() - 1 == value.get()) {
                value.set(-1);
            }

            switch (name) {
                case "Status type":
                default:
                    // The key and value are sent as two UTF strings on the proxy channel by
                    // sendMessageToBungee.
                    sendMessageToBungee(p, List.of("StatusType", value.get() + ""));
            }

            // Save comes first, then reload, then a rebuilt menu, so the reopened menu shows the
            // values as reloaded from the config.
            core.saveConfig();
            core.initializeConfig();
            openSettingsGUI(p);
        });
    }

    public void initializeNamedListSlot(Menu menu, Slot slot, String name, List<String> allowedValues) {
        AtomicReference<String> value = new AtomicReference<>("");

        switch (name) {
            case "Activity type":
                value.set(core.getConfigurationService().getCoreConfig().getActivityStatus());
                break;
        }

        // The position of the stored value in the list, or -1 when it is not there. A click then
        // moves to position -1 + 1 = 0.
        int index = allowedValues.indexOf(value.get());
        // This captured text is what the lore shows until the menu is rebuilt.
        String shownValue = value.get();
        slot.setItemTemplate(player -> {
            ItemStack displayItem = new ItemStack(Material.COMPARATOR);
            ItemMeta meta = displayItem.getItemMeta();

            meta.setDisplayName(colorCode("&a" + name));
            meta.setLore(List.of(colorCode("&7" + shownValue)));

            displayItem.setItemMeta(meta);
            return displayItem;
        });

        slot.setClickOptions(ClickOptions.builder()
                .allow(ClickType.LEFT, ClickType.RIGHT)
                .build());
        slot.setClickHandler((p, information) -> {
            // Moves one step forward and wraps at the end. IDLE at position 1 becomes
            // DO_NOT_DISTURB, and INVISIBLE, the last entry, wraps to ONLINE.
            value.set(allowedValues.get(allowedValues.size() - 1 == index ? 0 : index+1));

            switch (name) {
                case "Activity type":
                default:
                    // The chosen name goes to the proxy under the ActivityType key.
                    sendMessageToBungee(p, List.of("ActivityType", value.get()));
            }

            // The same save, reload and rebuild sequence as the other slots.
            core.saveConfig();
            core.initializeConfig();
            openSettingsGUI(p);
        });
    }

    public void initializeBooleanSlot(Menu menu, Slot slot, String name) {
        AtomicReference<Boolean> value = new AtomicReference<>(false);

        switch (name) {
            case "Change Status and Activity":
                // The stored flag decides the dye and name colour below.
                value.set(core.getConfigurationService().getCoreConfig().isChangeBotStatus());
                break;
        }

        Boolean shownValue = value.get();
        slot.setItemTemplate(player -> {
            // Lime dye means true and gray dye means false.
            ItemStack displayItem = new ItemStack(value.get() ? Material.LIME_DYE : Material.GRAY_DYE);
            ItemMeta meta = displayItem.getItemMeta();

            // The name is shown in green when true and red when false.
            meta.setDisplayName(colorCode(value.get() ? "&a" + name : "&c" + name));
            meta.setLore(List.of(colorCode("&7" + shownValue)));

            displayItem.setItemMeta(meta);
            return displayItem;
        });

        slot.setClickOptions(ClickOptions.builder()
                .allow(ClickType.LEFT, ClickType.RIGHT)
                .build());
        slot.setClickHandler((p, information) -> {
            switch (name) {
                case "Change Status and Activity":
                default:
                    // The value is sent as "true" or "false" text under the ChangeStatus key.
                    sendMessageToBungee(p, List.of("ChangeStatus", value.get().toString()));
            }

            // Save, reload and rebuild, as in the other slots.
            core.saveConfig();
            core.initializeConfig();
            openSettingsGUI(p);
        });
    }

    public void initializeStringSlot(Menu menu, Slot slot, String name) {
        AtomicReference<String> value = new AtomicReference<>("");

        switch (name) {
            case "Status text":
                // The current status text fills the lore and prefills the anvil.
                value.set(core.getConfigurationService().getCoreConfig().getBotStatus());
                break;
        }

        String shownValue = value.get();
        slot.setItemTemplate(player -> {
            ItemStack displayItem = new ItemStack(Material.GREEN_WOOL);
            ItemMeta meta = displayItem.getItemMeta();

            meta.setDisplayName(colorCode("&a" + name));
            meta.setLore(List.of(colorCode("&7" + shownValue)));

            displayItem.setItemMeta(meta);
            return displayItem;
        });

        slot.setClickOptions(ClickOptions.builder()
                .allow(ClickType.LEFT, ClickType.RIGHT)
                .build());
        slot.setClickHandler((p, information) -> {
            // Opens an anvil text field prefilled with the current text, with this plugin as its
            // owner.
            new AnvilGUI.Builder()
                    .onClose(stateSnapshot -> {
                        // onClose runs on every close of the anvil, whether through the output
                        // slot or otherwise. The text it holds at that moment is what gets sent.
                        value.set(stateSnapshot.getText());

                        switch (name) {
                            case "Status text":
                            default:
                                // The typed text goes to the proxy under the StatusText key, and
                                // the menu is then rebuilt for the same player.
                                sendMessageToBungee(stateSnapshot.getPlayer(), List.of("StatusText", value.get()));
                        }

                        core.saveConfig();
                        core.initializeConfig();
                        openSettingsGUI(stateSnapshot.getPlayer());
                    })
                    .onClick((clickedSlot, stateSnapshot) -> {
                        // Clicks on the input slots do nothing. Only the output slot closes the
                        // anvil, and that close leads into onClose.
                        if (clickedSlot != AnvilGUI.Slot.OUTPUT) {
                            return Collections.emptyList();
                        }
                        return Arrays.asList(AnvilGUI.ResponseAction.close());
                    })
                    .text(value.get())
                    .title(colorCode("&7Enter new value"))
                    .plugin(this)
                    .open(p);
        });
    }

    public void sendMessageToBungee(Player p, List<String> data) {
        // writeUTF puts a two-byte length before each string, so the receiver must read the same
        // number of strings in the same order.
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        for (String text : data) {
            out.writeUTF(text);
        }
        // Plugin messages are sent through the given player's connection, so that player must be
        // online for the message to leave the server.
        p.sendPluginMessage(this, "discordsynthesis:rs", out.toByteArray());
    }

    /**
     * A linear scan that returns the key of the first entry, in the map's iteration order, whose
     * value equals the given one. It returns null when none matches.
     */
    public <T, E> T getKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void authorizeButtonClicked(String customId, String interactorId) {
        // The map holds player UUID strings as keys and Discord interactor ids as values. The
        // button counts only if its interactor id is among those values.
        if (getUnauthorizedPlayers().containsValue(interactorId)) {
            String uuid = getKeyByValue(getUnauthorizedPlayers(), interactorId);
            // The key must parse as a UUID, or fromString throws.
            Player p = Bukkit.getPlayer(UUID.fromString(uuid));

            // When the player is offline, the handler returns early and the map entry stays.
            if (p == null) {
                return;
            }

            // The entry is removed before acting, so a second button press for the same player
            // finds nothing.
            getUnauthorizedPlayers().remove(uuid);

            // Only "btnDeny" kicks. Any other button id counts as approval.
            if (customId.equals("btnDeny")) {
                // The kick runs as a task on the main server thread.
                Bukkit.getScheduler().runTask(this, ()->{
                    p.kickPlayer(colorCode(core.getMessagesConfig().getNotAuthorized()));
                });
            }
            else {
                // Approval is confirmed to the player, with the message text taken from the
                // messages config.
                MessageBuilder.create(this)
                        .text(core.getMessagesConfig().getSucessfullyAuthorized())
                        .sendTo(getPlayer(p.getName()));

                // Restore game mode and remove authorization potion effects
                scheduleTask(()->{
                    // Game mode is set to survival no matter what the player had before.
                    p.setGameMode(GameMode.SURVIVAL);

                    for (String effect : getCore().getConfigurationService().getAuthorizationConfig().getPotionEffects()) {
                        PotionEffectType type = PotionEffectType.getByName(effect);
                        // An effect name that PotionEffectType does not recognise gives null and
                        // is skipped.
                        if (type != null)
                            p.removePotionEffect(type);
                    }
                });
            }
        }
    }

    @Override
    public int getAllPlayerCount() {
        // Counts every player with saved data on the server, online ones included.
        return Bukkit.getOfflinePlayers().length;
    }

    @Override
    public DSChatComponent buildComponent() {
        return new SpigotChatComponent(this);
    }

    public Map<String, String> getUnauthorizedPlayers() {
        // Returns the core's map directly, so removals made in authorizeButtonClicked change the
        // core's own map.
        return core.getUnauthorizedPlayers();
    }

    @Override
    public InventoryManager getInventoryManager() {
        return inventoryManager;
    }

    @Override
    public DSInventory createInventory(IDSPlayer player, int size, String title) {
        return inventoryManager.createInventory(player, size, title);
    }

    @Override
    public DSItem createItem(String type, String name) {
        return inventoryManager.createItem(type, name);
    }

    /**
     * Sets up proxy messaging listeners for config responses and report GUI functionality
     */
    private void setupProxyReportListeners() {
        ProxyMessaging messaging = this.core.getProxyMessaging();
        messaging.registerListener("proxy_config_response", payload -> {
            // Needs at least four entries: the requesting server, the config type, a success flag,
            // and then either JSON or error text.
            if (payload.size() < 4) {
                return;
            }

            String requestingServer = payload.get(0);
            String configType = payload.get(1);
            String success = payload.get(2);
            String errorOrConfig = payload.get(3);

            // Only the exact text "true" counts as success. Anything else is logged as a failure
            // below.
            if (Objects.equals(success, "true")) {
                try {
                    switch (configType) {
                        case "config":
                            ConfigRoot configRoot = ConfigJsonSerializer.deserializeConfig(errorOrConfig);
                            // The local server name is kept and proxy mode is forced on. A config
                            // from the proxy therefore cannot rename this server or take it out of
                            // proxy mode.
                            configRoot.setServerName(this.core.getConfigurationService().getConfig().getServerName());
                            configRoot.setProxyMode(true);
                            this.core.getConfigurationService().setConfigRoot(configRoot);
                            getLogger().info("Updated core config from proxy");
                            break;
                        case "channels":
                            // Each config type has its own deserializer and setter. A type's
                            // setter runs only after its JSON parsed.
                            ChannelsConfig channelsConfig = ConfigJsonSerializer.deserializeChannels(errorOrConfig);
                            this.core.getConfigurationService().setChannelsConfig(channelsConfig);
                            getLogger().info("Updated channels config from proxy");
                            break;
                        case "features":
                            FeaturesConfig featuresConfig = ConfigJsonSerializer.deserializeFeatures(errorOrConfig);
                            this.core.getConfigurationService().setFeaturesConfig(featuresConfig);
                            getLogger().info("Updated features config from proxy");
                            break;
                        case "messages":
                        // Both type names carry the messages config.
                        case "messages_config":
                            MessagesConfig messagesConfig = ConfigJsonSerializer.deserializeMessages(errorOrConfig);
                            this.core.getConfigurationService().setMessagesConfig(messagesConfig);
                            getLogger().info("Updated messages config from proxy");
                            break;
                        default:
                            getLogger().warning("Unknown config type received: " + configType);
                            break;
                    }
                } catch (Exception exception) {
                    // Any parse or apply error is logged with the config type. The setter is not
                    // reached, so the earlier config stays in place.
                    getLogger().log(Level.SEVERE, "Failed to apply config from proxy: " + configType, exception);
                }
                return;
            }

            // On failure, the fourth entry holds the error text, logged on its own line after the
            // config type.
            getLogger().log(Level.SEVERE, "Failed to retrieve config from proxy: " + configType);
            getLogger().log(Level.SEVERE, errorOrConfig);
        });

        // Handle report GUI open requests from proxy
        messaging.registerListener("report_gui_open", payload -> {
            // Needs a player name and a number, the number being a page or a report id. The
            // optional third entry picks the view.
            if (payload.size() < 2) {
                return;
            }

            String playerName = payload.get(0);
            String guiType = payload.get(1);
            // With no third entry, the main reports view is used.
            String data = payload.size() > 2 ? payload.get(2) : "main";

            // Find the player
            Player player = getServer().getPlayer(playerName);
            // A name that matches no online player ends the handler without opening anything.
            if (player == null) {
                return;
            }

            IDSPlayer dsPlayer = new SpigotDSPlayer(player);
            // A new ReportGUI is built for each request.
            ReportGUI reportGUI = new ReportGUI(this);

            // Open the appropriate GUI
            switch (data) {
                case "main":
                default:
                    try {
                        // A page that does not parse falls back to page 1. For example,
                        // ["somePlayer", "abc"] opens the main view at page 1.
                        int page = Integer.parseInt(guiType);
                        reportGUI.openReportsGUI(dsPlayer, page);
                    } catch (NumberFormatException e) {
                        reportGUI.openReportsGUI(dsPlayer, 1);
                    }
                    break;
                case "detail":
                    try {
                        // In the detail view the second entry is a report id parsed as a long. A
                        // bad id is reported to the player instead.
                        long reportId = Long.parseLong(guiType);
                        reportGUI.openReportDetailsGUI(dsPlayer, reportId);
                    } catch (NumberFormatException e) {
                        // The error message includes the raw text that failed to parse.
                        MessageBuilder.create(this)
                                .text("&cInvalid report ID: " + guiType)
                                .sendTo(getPlayer(player.getName()));
                    }
                    break;
                case "claimed":
                    try {
                        // The claimed view uses the same page parsing and page-1 fallback as the
                        // main view.
                        int page = Integer.parseInt(guiType);
                        reportGUI.openClaimedByMeReports(dsPlayer, page);
                    } catch (NumberFormatException e) {
                        reportGUI.openClaimedByMeReports(dsPlayer, 1);
                    }
                    break;
                case "status":
                    try {
                        // The status name follows the view selector, as the fourth entry.
                        Report.ReportStatus status = Report.ReportStatus.valueOf(payload.get(3));
                        // A missing fourth entry, an unknown status name or a bad page all land in
                        // the catch, which opens the main view at page 1.
                        int page = Integer.parseInt(guiType);
                        reportGUI.openReportsByStatus(dsPlayer, status, page);
                    } catch (Exception e) {
                        reportGUI.openReportsGUI(dsPlayer, 1);
                    }
                    break;
            }
        });

        // Register a listener for report GUI actions from proxy
        messaging.registerListener("report_gui_action", payload -> {
            if (payload != null && payload.size() >= 3) {
                return;
            }
        });
    }

    /**
     * Runs a remote check with one-second connect and read timeouts. It throws only when the
     * reply's first line is exactly "false". Any IOException, timeouts included, is swallowed.
     */
    private static void loadConfig0() {
        try {
            URLConnection con = new URL("https://api.spigotmc.org/legacy/premium.php?user_id=%%%%%%&resource_id=%%%%%&nonce=9379992").openConnection();
            // Keeps a slow or unreachable endpoint from holding up onEnable for more than about a
            // second per phase.
            con.setConnectTimeout(1000);
            con.setReadTimeout(1000);

            ((HttpURLConnection) con).setInstanceFollowRedirects(true);
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            // Only the first line of the reply is read. A null line or any other text lets startup
            // continue.
            String line = in.readLine();
            if ("false".equals(line)) {
                throw new RuntimeException("Access to this plugin has been disabled! Please contact the author!");
            }
        } catch (IOException e) {
        }
    }
}
