/*
 * Adapts the shared Core to a Velocity proxy by implementing IDiscordSynthesis. The constructor
 * only stores the injected server and data folder. onProxyInitialize builds the platform adapter,
 * the permissions object and Core, in that order, and starts Core. It then registers commands that
 * forward to Core's commands manager and, when Core has proxy messaging, subscribes handlers for
 * the backend message channels. Most platform calls delegate to VelocityPlatformAdapter or to
 * ProxyServer, and legacy & text is turned into Adventure components through toComponent. Because
 * colorCode, player lookups and the handlers all use platformAdapter or core, they depend on
 * onProxyInitialize having run first.
 */
package me.nordavio.discordsynthesis.velocity;

import com.google.inject.Inject;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.scheduler.ScheduledTask;

import java.io.File;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Logger;

import lombok.Getter;

import me.nordavio.discordsynthesis.core.Core;
import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.PluginType;
import me.nordavio.discordsynthesis.core.Report;
import me.nordavio.discordsynthesis.core.chatcomponents.DSChatComponent;
import me.nordavio.discordsynthesis.core.inventory.DSInventory;
import me.nordavio.discordsynthesis.core.inventory.DSItem;
import me.nordavio.discordsynthesis.core.managers.CommandRegistration;
import me.nordavio.discordsynthesis.core.reporting.ReportingCore;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;
import me.nordavio.discordsynthesis.spigot.inventory.InventoryManager;
import me.nordavio.discordsynthesis.velocity.listeners.PlayerChatListener;
import me.nordavio.discordsynthesis.velocity.listeners.PlayerCommandListener;
import me.nordavio.discordsynthesis.velocity.listeners.PlayerJoinListener;
import me.nordavio.discordsynthesis.velocity.listeners.PlayerLeaveListener;
import me.nordavio.discordsynthesis.velocity.listeners.PlayerSwitchListener;
import me.nordavio.discordsynthesis.velocity.listeners.RequiredLinkListeners;
import me.nordavio.discordsynthesis.velocity.listeners.VanishListener;
import me.nordavio.discordsynthesis.velocity.logger.LogAppender;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.apache.logging.log4j.LogManager;

/**
 * Proxy entry point for Velocity, which builds it through Guice. Velocity registers the instance
 * as a listener itself, so the initialize and shutdown events reach it.
 */
public class DiscordSynthesis implements IDiscordSynthesis {
    /**
     * Only listeners added through registerAndTrack are kept here, so unregisterEvents leaves
     * this instance's own registration in place.
     */
    private final List<Object> registeredListeners = new ArrayList<>();
    @Getter
    private final ProxyServer server;
    private final Path dataDirectory;
    /**
     * A java.util.logging logger, because IDiscordSynthesis and the velocity files call it.
     */
    @Getter
    private final Logger logger = Logger.getLogger("DiscordSynthesis");
    /**
     * Null until onProxyInitialize. onProxyShutdown, the command lambdas and every proxy message
     * handler dereference it.
     */
    @Getter
    private Core core;
    /**
     * Set before Core is built, because colorCode, and through it logConsole and every toComponent
     * call, goes through the adapter.
     */
    @Getter
    private VelocityPlatformAdapter platformAdapter;
    private VelocityDiscordSynthesisPermissions dsPermissions;
    /**
     * Kept so that disableLogAppender removes the same instance it added. It stays null if
     * initLogAppender never ran, which the null check there covers.
     */
    private LogAppender appender;

    @Inject
    public DiscordSynthesis(ProxyServer server, @DataDirectory Path dataDirectory) {
        this.server = server;
        this.dataDirectory = dataDirectory;
    }

    /**
     * Core starts here, not in the constructor, because Velocity accepts only the registered
     * plugin instance for listeners and tasks.
     */
    @Subscribe
    public void onProxyInitialize(ProxyInitializeEvent event) {
        this.platformAdapter = new VelocityPlatformAdapter(this, server, this);
        this.dsPermissions = new VelocityDiscordSynthesisPermissions(this);
        this.core = new Core(this, PluginType.VELOCITY);
        // Core is started before commands and proxy listeners are registered.
        // registerProxyListeners reads core.getProxyMessaging() immediately, while the command
        // lambdas read core only when a command is run.
        this.core.init();

        this.registerCommands();

        // Proxy listeners are registered only when Core created proxy messaging. Every
        // onProxyMessage call dereferences getProxyMessaging(), so it must not be null here.
        if (this.core.getProxyMessaging() != null) {
            registerProxyListeners();
            this.getLogger().info("Initialized proxy messaging handlers");
        }
    }

    /**
     * Each name CommandRegistration returns goes to Core's command manager under that name.
     */
    private void registerCommands() {
        CommandManager commandManager = server.getCommandManager();
        for (CommandRegistration.CommandDefinition definition : new CommandRegistration(this).getCommandsToRegister()) {
            String name = definition.getName();
            // /reportbug keeps the aliases it has on BungeeCord.
            String[] aliases = name.equals("reportbug") ? new String[]{"rb", "repbug", "bugrep", "repb"} : new String[0];
            // name is captured per loop pass, so each command forwards its own name and raw
            // arguments to Core. The invocation source is wrapped in a new VelocityDSPlayer on
            // every call.
            SimpleCommand command = invocation -> core.getCommandsManager()
                    .executeCommand(this, new VelocityDSPlayer(this, invocation.source()), name, invocation.arguments());
            // The metadata ties the command to this plugin. The alias array is empty for every
            // command except reportbug.
            commandManager.register(commandManager.metaBuilder(name).aliases(aliases).plugin(this).build(), command);
        }
    }

    @Subscribe
    public void onProxyShutdown(ProxyShutdownEvent event) {
        // Tracked listeners are removed before core.disable, so none of them fires while Core
        // shuts down.
        unregisterEvents();
        core.disable();
    }

    /**
     * Turns legacy text with &amp; colour codes into a component.
     */
    private Component toComponent(String text) {
        // colorCode runs through the adapter first, and legacyAmpersand then parses the & codes,
        // so &cHi becomes a red Hi component.
        return LegacyComponentSerializer.legacyAmpersand().deserialize(colorCode(text));
    }

    @Override
    public File getPluginDataFolder() {
        return dataDirectory.toFile();
    }

    @Override
    public void logConsole(String message) {
        server.getConsoleCommandSource().sendMessage(toComponent(message));
    }

    @Override
    public String colorCode(String message) {
        return platformAdapter.colorCode(message);
    }

    @Override
    public String stripColors(String text) {
        // Case-insensitively removes both & and § pairs for colours 0-9 and a-f, formats k-o,
        // reset r and x. For example, &aHi§lX becomes HiX.
        return colorCode(text).replaceAll("(?i)[&§][0-9A-FK-ORX]", "");
    }

    @Override
    public int getOnlinePlayers() {
        // Players hidden by PremiumVanish are not counted.
        return platformAdapter.getPlayerCount()
                - (int) platformAdapter.getOnlinePlayers().stream().filter(platformAdapter::isVanished).count();
    }

    @Override
    public int getMaxPlayers() {
        return server.getConfiguration().getShowMaxPlayers();
    }

    @Override
    public void scheduleRepeatingTask(Runnable runnable, long seconds) {
        platformAdapter.scheduleRepeatingTask(runnable, 1L, seconds, TimeUnit.SECONDS);
    }

    @Override
    public void broadcastMessage(String message) {
        // The proxy as an audience reaches every player and the console.
        server.sendMessage(toComponent(message));
    }

    @Override
    public void broadcastMessage(DSChatComponent message) {
        platformAdapter.getOnlinePlayers().forEach(message::send);
    }

    @Override
    public void broadcastTitle(String message) {
        // Shown to every player because the permission is blank. The title fades in over 2
        // seconds, stays for 5 and fades out over 5.
        sendTitle(colorCode("&aBroadcast"), message, 2, 5, "");
    }

    @Override
    public void scheduleTask(Runnable task) {
        platformAdapter.scheduleTask(task, 1L, TimeUnit.SECONDS);
    }

    @Override
    public void scheduleAsyncTask(Runnable task) {
        platformAdapter.runAsync(task);
    }

    @Override
    public void dispatchCommand(String command) {
        platformAdapter.dispatchCommand(command);
    }

    @Override
    public void dispatchCommand(String command, Object executor) {
        platformAdapter.dispatchCommand(command, executor);
    }

    @Override
    public Object getConsoleSender() {
        return platformAdapter.getConsoleSender();
    }

    @Override
    public boolean isOnline(String username) {
        return server.getPlayer(username).isPresent();
    }

    /**
     * Never null: an offline name gives an offline player.
     */
    @Override
    public IDSPlayer getPlayer(String name) {
        return new VelocityDSPlayer(this, name);
    }

    @Override
    public IDSPlayer getPlayer(UUID uuid) {
        return platformAdapter.getPlayer(uuid);
    }

    @Override
    public void executeOnAllPlayers(Function<IDSPlayer, Void> function) {
        platformAdapter.getOnlinePlayers().forEach(function::apply);
    }

    @Override
    public void executeOnOnlinePlayers(Function<IDSPlayer, Void> function) {
        platformAdapter.getOnlinePlayers().forEach(function::apply);
    }

    @Override
    public boolean isVanished(IDSPlayer player) {
        return platformAdapter.isVanished(player);
    }

    @Override
    public void stopAllTasks() {
        // Asks Velocity's scheduler for the tasks owned by this plugin instance and cancels each
        // one.
        server.getScheduler().tasksByPlugin(this).forEach(ScheduledTask::cancel);
    }

    @Override
    public void sendMessageToPlayers(List<String> message, String permission, IDSPlayer sender) {
        for (Player p : server.getAllPlayers()) {
            // Each Velocity Player is wrapped only for the permission check. Every line is then
            // converted and sent separately.
            if (PermissionGuard.hasPermission(this, new VelocityDSPlayer(this, p), permission)) {
                message.forEach(line -> p.sendMessage(toComponent(line)));
            }
        }
    }

    @Override
    public void sendComponentsToPlayers(List<DSChatComponent> messages, String permission, IDSPlayer sender) {
        for (IDSPlayer p : platformAdapter.getOnlinePlayers()) {
            if (PermissionGuard.hasPermission(this, p, permission)) {
                messages.forEach(message -> message.send(p));
            }
        }
    }

    @Override
    public void unregisterEvents() {
        // Only tracked listeners are removed. Clearing the list makes a second call do nothing and
        // leaves room for initializeEvents to register fresh ones.
        for (Object listener : this.registeredListeners) {
            server.getEventManager().unregisterListener(this, listener);
        }
        registeredListeners.clear();
    }

    private void registerAndTrack(Object listener) {
        server.getEventManager().register(this, listener);
        this.registeredListeners.add(listener);
    }

    @Override
    public void initializeEvents() {
        registerAndTrack(new PlayerChatListener(this));
        registerAndTrack(new PlayerCommandListener(this));
        registerAndTrack(new PlayerJoinListener(this));
        registerAndTrack(new PlayerSwitchListener(this));
        registerAndTrack(new PlayerLeaveListener(this));
        registerAndTrack(new RequiredLinkListeners(this));
        // VanishListener is added only when a plugin with the id premiumvanish is loaded on the
        // proxy.
        if (server.getPluginManager().getPlugin("premiumvanish").isPresent()) {
            registerAndTrack(new VanishListener(this));
        }
    }

    /**
     * The appender goes on log4j's root logger, which carries the whole proxy console.
     */
    @Override
    public void initLogAppender() {
        // The cast to the log4j core Logger is needed because the API Logger interface has no
        // addAppender or removeAppender.
        appender = new LogAppender(this);
        ((org.apache.logging.log4j.core.Logger) LogManager.getRootLogger()).addAppender(appender);
    }

    @Override
    public void disableLogAppender() {
        if (appender != null) {
            ((org.apache.logging.log4j.core.Logger) LogManager.getRootLogger()).removeAppender(appender);
        }
    }

    @Override
    public String getVersion() {
        // Finds this instance's plugin container and then its description version. Returns an
        // empty string when either is absent.
        return server.getPluginManager().fromInstance(this)
                .flatMap(plugin -> plugin.getDescription().getVersion()).orElse("");
    }

    @Override
    public void disablePlugin() {
    }

    @Override
    public int getAllPlayerCount() {
        return platformAdapter.getPlayerCount();
    }

    @Override
    public void sendTitle(String title, String subTitle, int fadeIn, int duration, String permission) {
        // A blank permission skips the check. fadeIn and duration (the fade-out) are in seconds;
        // the title stays for a fixed 5 seconds.
        Title shown = Title.title(toComponent(title), toComponent(subTitle), Title.Times.times(
                Duration.ofSeconds(fadeIn), Duration.ofSeconds(5), Duration.ofSeconds(duration)));
        // The Title is built once and shown to each player who passes the check.
        for (Player p : server.getAllPlayers()) {
            if (permission.isBlank() || PermissionGuard.hasPermission(this, new VelocityDSPlayer(this, p), permission)) {
                p.showTitle(shown);
            }
        }
    }

    @Override
    public void openSettingsGUI(IDSPlayer player) {

    }

    @Override
    public void kickPlayer(IDSPlayer player, String reason) {
        // getUniqueId returns a String here, which is parsed to a UUID. If that player is not on
        // the proxy, nobody is disconnected.
        server.getPlayer(UUID.fromString(player.getUniqueId())).ifPresent(p -> p.disconnect(toComponent(reason)));
    }

    @Override
    public void authorizeButtonClicked(String customId, String interactorId) {
        Map<String, String> pending = core.getUnauthorizedPlayers();
        // Finds the first pending player whose stored value equals the clicking interactor's id.
        // Objects.equals tolerates a null on either side.
        Optional<String> key = pending.entrySet().stream()
                .filter(entry -> Objects.equals(interactorId, entry.getValue())).map(Map.Entry::getKey).findFirst();
        if (key.isEmpty()) {
            return;
        }
        // The entry is removed before the player lookup, so a click is consumed once even if the
        // player has already left.
        pending.remove(key.get());
        // The pending map is keyed by UUID string.
        server.getPlayer(UUID.fromString(key.get())).ifPresent(player -> {
            // Only btnDeny, with case ignored, disconnects the player. Any other customId counts
            // as approval.
            if (customId.equalsIgnoreCase("btnDeny")) {
                player.disconnect(toComponent(core.getMessagesConfig().getNotAuthorized()));
            } else {
                // The online player is wrapped by username so that MessageBuilder can send to
                // them.
                MessageBuilder.create(this).text(core.getMessagesConfig().getSucessfullyAuthorized())
                        .sendTo(getPlayer(player.getUsername()));
            }
        });
    }

    @Override
    public DSChatComponent buildComponent() {
        return new VelocityChatComponent(this);
    }

    @Override
    public VelocityDiscordSynthesisPermissions getDSPermissions() {
        return this.dsPermissions;
    }

    @Override
    public DSInventory createInventory(IDSPlayer player, int size, String title) {
        return null;
    }

    @Override
    public DSItem createItem(String type, String name) {
        return null;
    }

    @Override
    public InventoryManager getInventoryManager() {
        return null;
    }

    /**
     * Register proxy messaging listeners for the message types the backends send. Each message
     * starts with the sending server's name and the player's name, except the report GUI ones,
     * which start with the player's name.
     */
    @Override
    public void registerProxyListeners() {
        // For chat and command, field 0 is the source server, field 1 the player name and field 2
        // the text or command. For example, [lobby, Steve, hi, x] reports Steve chatting hi on
        // lobby.
        onProxyMessage("chat", 4, m -> core.getEventsManager().onChatMessage(getPlayer(m.get(1)), m.get(2), false, "", m.get(0)));
        onProxyMessage("command", 4, m -> core.getEventsManager().onCommand(getPlayer(m.get(1)), m.get(2), m.get(0)));
        onProxyMessage("player_join_leave", 4, m -> {
            IDSPlayer player;
            // Field 2 should be a UUID string. If it does not parse, the player is looked up by
            // name instead of the event being dropped.
            try {
                player = new VelocityDSPlayer(this, m.get(1), UUID.fromString(m.get(2)));
            } catch (IllegalArgumentException e) {
                player = getPlayer(m.get(1));
            }
            // Field 3 equal to true, in any case, means a join. Any other text, including
            // malformed values, means a leave.
            if (Boolean.parseBoolean(m.get(3))) {
                core.getEventsManager().onJoin(player, m.get(0));
            } else {
                core.getEventsManager().onLeave(player, m.get(0));
            }
        });
        onProxyMessage("death", 3, m -> core.getEventsManager().onDeath(getPlayer(m.get(1)), m.get(2), m.get(0)));
        onProxyMessage("advancement", 3, m -> core.getEventsManager().onAdvancement(getPlayer(m.get(1)), m.get(2), m.get(0)));
        // The GUI opens on the backend, so the request is passed on only for a player connected
        // to one. The tab defaults to "main".
        onProxyMessage("report_gui_open", 2, m -> {
            if (server.getPlayer(m.get(0)).flatMap(Player::getCurrentServer).isPresent()) {
                // The request is sent back out on the same channel with the player name, field 1
                // and the tab.
                core.getProxyMessaging().sendMessage("report_gui_open",
                        List.of(m.get(0), m.get(1), m.size() > 2 ? m.get(2) : "main"));
            }
        });
        onProxyMessage("report_gui_action", 3, this::handleReportGuiActionMessage);
    }

    /**
     * Registers a handler that only sees messages with at least minSize fields.
     */
    private void onProxyMessage(String channel, int minSize, Consumer<List<String>> handler) {
        core.getProxyMessaging().registerListener(channel, message -> {
            // Short messages are logged and dropped, so a handler can read fields 0 to minSize-1
            // without bounds checks. For example, a chat message with 3 fields is rejected.
            if (message.size() < minSize) {
                logger.warning("Received invalid " + channel + " message format: " + message);
                return;
            }
            handler.accept(message);
        });
    }

    /**
     * Handle report GUI action messages (claim, resolve, reject, teleport, etc.) from an online
     * player; unknown actions and unknown reports are ignored.
     */
    private void handleReportGuiActionMessage(List<String> message) {
        String playerName = message.get(0);
        Optional<Player> player = server.getPlayer(playerName);
        // Actions for a player who is not on the proxy are dropped.
        if (player.isEmpty()) {
            return;
        }

        // A non-numeric report id throws NumberFormatException.
        long reportId = Long.parseLong(message.get(1));
        // Field 3 is an optional reason that defaults to empty. Only resolve and reject pass it
        // on.
        String reason = message.size() > 3 ? message.get(3) : "";
        Report targetReport = core.getDatabase().getReport(reportId);
        // An unknown report id ends the handling before any action runs, so the switch below only
        // runs for a report that existed at lookup time.
        if (targetReport == null) {
            return;
        }

        switch (message.get(2)) {
            case "claim" -> ReportingCore.claimReport(this, reportId, playerName, true);
            case "resolve" -> ReportingCore.resolveReport(this, reportId, playerName, reason);
            case "reject" -> ReportingCore.rejectReport(this, reportId, playerName, reason);
            // The target server comes from the report record, not from the player.
            case "teleport" -> new VelocityDSPlayer(this, player.get()).connect(targetReport.getServer());
            case "unclaim" -> ReportingCore.unclaimReport(this, reportId, playerName);
            case "delete" -> ReportingCore.deleteReport(this, reportId, playerName);
            // Any other action string is ignored without a log message.
            default -> {
            }
        }
    }
}
