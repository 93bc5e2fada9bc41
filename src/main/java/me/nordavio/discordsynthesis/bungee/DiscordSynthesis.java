/*
 * The BungeeCord-side entry point: it builds the shared Core and carries out the platform calls
 * the core makes, such as broadcasts, titles, scheduling, player lookups and counts. Each proxy
 * player is wrapped in a BungeeDSPlayer before it reaches core code. onEnable sets up the adapter,
 * permissions and Core first, then the plugin channel, commands and proxy-messaging handlers.
 * Incoming proxy messages are positional string lists, checked for length and then passed to the
 * core's events manager or to ReportingCore. Listeners added through initializeEvents are tracked
 * so unregisterEvents, which onDisable calls before core.disable, can remove them again.
 */
package me.nordavio.discordsynthesis.bungee;

import de.myzelyam.api.vanish.BungeeVanishAPI;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Logger;

import lombok.Getter;

import me.nordavio.discordsynthesis.bungee.commands.BroadcastCommand;
import me.nordavio.discordsynthesis.bungee.commands.ConnectCommand;
import me.nordavio.discordsynthesis.bungee.commands.DSCommand;
import me.nordavio.discordsynthesis.bungee.commands.DisconnectCommand;
import me.nordavio.discordsynthesis.bungee.commands.DiscordCommand;
import me.nordavio.discordsynthesis.bungee.commands.LinkCommand;
import me.nordavio.discordsynthesis.bungee.commands.PinCommand;
import me.nordavio.discordsynthesis.bungee.commands.VerifyCommand;
import me.nordavio.discordsynthesis.bungee.commands.ReportBugCommand;
import me.nordavio.discordsynthesis.bungee.commands.ReportCommand;
import me.nordavio.discordsynthesis.bungee.commands.ReportManageCommand;
import me.nordavio.discordsynthesis.bungee.commands.UnlinkCommand;
import me.nordavio.discordsynthesis.bungee.listeners.PlayerChatListener;
import me.nordavio.discordsynthesis.bungee.listeners.PlayerJoinListener;
import me.nordavio.discordsynthesis.bungee.listeners.PlayerLeaveListener;
import me.nordavio.discordsynthesis.bungee.listeners.PlayerSwitchListener;
import me.nordavio.discordsynthesis.bungee.listeners.RequiredLinkListeners;
import me.nordavio.discordsynthesis.bungee.listeners.TabCompleteListener;
import me.nordavio.discordsynthesis.bungee.listeners.VanishListener;
import me.nordavio.discordsynthesis.bungee.logger.LogAppender;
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

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

import org.geysermc.api.connection.Connection;
import org.geysermc.geyser.api.GeyserApi;

public class DiscordSynthesis extends Plugin implements IDiscordSynthesis, Listener {
    /**
     * Holds only listeners added through registerAndTrack; the plugin itself, registered in
     * onEnable for plugin messages, is not in this list and stays registered after
     * unregisterEvents.
     */
    private final List<Listener> registeredListeners = new ArrayList<>();
    @Getter
    private Core core;
    @Getter
    private BungeePlatformAdapter platformAdapter;
    private LogAppender appender;
    private BungeeDiscordSynthesisPermissions dsPermissions;
    /**
     * Taken from the proxy instance when the class loads, so this is the proxy-wide logger rather
     * than the plugin's own, and an appender attached to it sees all proxy log records.
     */
    private static final Logger logger = ProxyServer.getInstance().getLogger();


    @Override
    public void onEnable() {
        super.onEnable();
        // The adapter must exist before the core is created and initialised, because colorCode,
        // scheduling and isVanished(IDSPlayer) all delegate to it and would fail on a null field.
        this.platformAdapter = new BungeePlatformAdapter(this);
        this.dsPermissions = new BungeeDiscordSynthesisPermissions(this);
        this.core = new Core(this, PluginType.BUNGEECORD);
        this.core.init();

        // Registering the tag lets backend servers' messages on this channel reach
        // onPluginMessage.
        getProxy().registerChannel("discordsynthesis:rs");
        getProxy().getPluginManager().registerListener(this, this);

        this.registerCommands();

        // Handlers are only attached when core init created a messaging instance;
        // registerProxyListeners dereferences getProxyMessaging without a check.
        if (this.core.getProxyMessaging() != null) {
            registerProxyListeners();
            this.getLogger().info("Initialized proxy messaging handlers");
        }
    }

    /**
     * Initializes all command definitions using the service.
     */
    private void registerCommands() {
        CommandRegistration registration = new CommandRegistration(this);

        // Only names returned by CommandRegistration are registered, each with a fresh command
        // instance; a name not matched below falls to the default branch and is silently skipped.
        for (CommandRegistration.CommandDefinition definition : registration.getCommandsToRegister()) {
            switch (definition.getName()) {
                case "ds":
                    getProxy().getPluginManager().registerCommand(this, new DSCommand(this));
                    break;
                case "discord":
                    getProxy().getPluginManager().registerCommand(this, new DiscordCommand(this));
                    break;
                case "connect":
                    getProxy().getPluginManager().registerCommand(this, new ConnectCommand(this));
                    break;
                case "link":
                    getProxy().getPluginManager().registerCommand(this, new LinkCommand(this));
                    break;
                case "disconnect":
                    getProxy().getPluginManager().registerCommand(this, new DisconnectCommand(this));
                    break;
                case "unlink":
                    getProxy().getPluginManager().registerCommand(this, new UnlinkCommand(this));
                    break;
                case "broadcast":
                    getProxy().getPluginManager().registerCommand(this, new BroadcastCommand(this));
                    break;
                case "report":
                    getProxy().getPluginManager().registerCommand(this, new ReportCommand(this));
                    break;
                case "reports":
                    getProxy().getPluginManager().registerCommand(this, new ReportManageCommand(this));
                    break;
                case "reportbug":
                    getProxy().getPluginManager().registerCommand(this, new ReportBugCommand(this));
                    break;
                case "pin":
                    getProxy().getPluginManager().registerCommand(this, new PinCommand(this));
                    break;
                case "verify":
                    getProxy().getPluginManager().registerCommand(this, new VerifyCommand(this));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDisable() {
        // Listeners go first so no event handler runs against a core that is already shut down.
        unregisterEvents();
        core.disable();
    }

    @EventHandler
    public void onPluginMessage(PluginMessageEvent event) {
        // Messages on other tags are ignored, as are those not sent by a backend server
        // connection, for example ones sent by a player's client.
        if (!event.getTag().equals("discordsynthesis:rs")) {
            return;
        }

        if (!(event.getSender() instanceof Server server)) return;

        ByteArrayInputStream bis = new ByteArrayInputStream(event.getData());
        DataInputStream dis = new DataInputStream(bis);

        try {

            // The payload must hold two UTF strings, subchannel then data; a shorter payload makes
            // readUTF throw an IOException, which is rethrown unchecked.
            String subChannel = dis.readUTF();
            String dataString = dis.readUTF();

            if (subChannel.equalsIgnoreCase("ChangeStatus")
                    || subChannel.equalsIgnoreCase("StatusText")
                    || subChannel.equalsIgnoreCase("ActivityType")
                    || subChannel.equalsIgnoreCase("StatusType")) {
            }

            // Any well-formed message on this channel, whatever its subchannel, saves the config
            // and then reloads it.
            core.saveConfig();
            core.initializeConfig();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The server argument does not affect the result; only '&' colour codes in the text are
     * translated.
     */
    public TextComponent getTextComponent(String text, ServerInfo server) {
        return new TextComponent(ChatColor.translateAlternateColorCodes('&', (text)));
    }

    public File getPluginDataFolder() {
        return getDataFolder();
    }


    @Override
    public void logConsole(String message) {
        getProxy().getConsole().sendMessage(new TextComponent(colorCode(message)));
    }

    @Override
    public String colorCode(String message) {
        return platformAdapter.colorCode(message);
    }

    @Override
    public String stripColors(String text) {
        // Codes are converted first so that '&' codes become real colour codes that stripColor can
        // remove.
        return ChatColor.stripColor(colorCode(text));
    }

    @Override
    public int getOnlinePlayers() {
        // With PremiumVanish loaded the invisible players are subtracted, e.g. 50 online with 3
        // invisible gives 47; getAllPlayerCount returns the raw count instead.
        int vanishedPlayers = 0;

        if (getProxy().getPluginManager().getPlugin("PremiumVanish") != null) {
            vanishedPlayers = BungeeVanishAPI.getInvisiblePlayers().size();
        }

        return getProxy().getOnlineCount() - vanishedPlayers;
    }

    @Override
    public int getMaxPlayers() {
        return getProxy().getConfig().getPlayerLimit();
    }

    @Override
    public void scheduleRepeatingTask(Runnable runnable, long seconds) {
        // The first run comes after a 1-second delay, then it repeats every given number of
        // seconds.
        platformAdapter.scheduleRepeatingTask(runnable, 1L, seconds, TimeUnit.SECONDS);
    }

    @Override
    public void broadcastMessage(String message) {
        TextComponent comp = new TextComponent();
        comp.setText(colorCode(message));
        getProxy().broadcast(comp);
    }

    @Override
    public void broadcastTitle(String message) {
        // Sends a fixed green "Broadcast" title with the message as subtitle; fadeIn 2 and
        // duration 5 are seconds that sendTitle turns into ticks, and the empty permission makes
        // it go to everyone.
        sendTitle(colorCode("&aBroadcast"), message, 2, 5, "");
    }

    public boolean isVanished(ProxiedPlayer p) {
        // Returns false for null and whenever PremiumVanish is not loaded.
        if (p == null) {
            return false;
        }

        if (getProxy().getPluginManager().getPlugin("PremiumVanish") != null) {
            return BungeeVanishAPI.isInvisible(p);
        }

        return false;
    }

    @Override
    public void scheduleTask(Runnable task) {
        // Runs the task once, after a 1-second delay.
        platformAdapter.scheduleTask(task, 1L, TimeUnit.SECONDS);
    }

    @Override
    public void scheduleAsyncTask(Runnable task) {
        platformAdapter.runAsync(task);
    }

    @Override
    public void dispatchCommand(String command) {
        getProxy().getPluginManager().dispatchCommand(getProxy().getConsole(), command);
    }

    @Override
    public void dispatchCommand(String command, Object executor) {
        // The executor must be a CommandSender, or the cast throws ClassCastException.
        getProxy().getPluginManager().dispatchCommand(((CommandSender) executor), command);
    }

    @Override
    public Object getConsoleSender() {
        return getProxy().getConsole();
    }

    @Override
    public boolean isOnline(String username) {
        // True only when the name resolves to a proxy player who is still connected.
        return getProxy().getPlayer(username) != null && getProxy().getPlayer(username).isConnected();
    }

    @Override
    public IDSPlayer getPlayer(String name) {
        // Wraps the name without checking that the player is online.
        return new BungeeDSPlayer(name);
    }

    @Override
    public IDSPlayer getPlayer(UUID uuid) {
        // Wraps whatever the proxy lookup returns, which may be null for an unknown UUID.
        return new BungeeDSPlayer(getProxy().getPlayer(uuid));
    }

    @Override
    public void executeOnAllPlayers(Function<IDSPlayer, Void> function) {
        // Calls the function once per proxy player; its Void return value is ignored.
        for (ProxiedPlayer p : getProxy().getPlayers()) {
            function.apply(new BungeeDSPlayer(p));
        }
    }

    @Override
    public void executeOnOnlinePlayers(Function<IDSPlayer, Void> function) {
        for (ProxiedPlayer p : getProxy().getPlayers()) {
            function.apply(new BungeeDSPlayer(p));
        }

        // The Geyser pass runs only when the Geyser plugin is loaded and its API is available.
        if (getProxy().getPluginManager().getPlugin("Geyser") != null && GeyserApi.api() != null) {
            for (Connection connection : GeyserApi.api().onlineConnections()) {
                // Geyser connections are iterated in addition to all proxy players. A Bedrock
                // player joins as a Java client, so one already in the proxy list is skipped.
                ProxiedPlayer geyserPlayer = getProxy().getPlayer(connection.javaUuid());
                if (geyserPlayer != null && !getProxy().getPlayers().contains(geyserPlayer))
                    function.apply(new BungeeDSPlayer(geyserPlayer));
            }
        }
    }

    @Override
    public boolean isVanished(IDSPlayer player) {
        return this.platformAdapter.isVanished(player);
    }

    @Override
    public void broadcastMessage(DSChatComponent message) {
        // Each proxy player gets a separate send through their own wrapper.
        for (ProxiedPlayer p : getProxy().getPlayers()) {
            message.send(new BungeeDSPlayer(p));
        }

        if (getProxy().getPluginManager().getPlugin("Geyser") != null && GeyserApi.api() != null) {
            for (Connection connection : GeyserApi.api().onlineConnections()) {
                // A Bedrock player joins as a Java client, so one already sent to above is skipped.
                ProxiedPlayer geyserPlayer = getProxy().getPlayer(connection.javaUuid());
                if (geyserPlayer != null && !getProxy().getPlayers().contains(geyserPlayer))
                    message.send(new BungeeDSPlayer(geyserPlayer));
            }
        }

    }

    @Override
    public void stopAllTasks() {
        // Cancels every task the proxy scheduler holds for this plugin.
        getProxy().getScheduler().cancel(this);
    }

    @Override
    public void sendMessageToPlayers(List<String> message, String permission, IDSPlayer sender) {
        // Permission is checked per recipient; the sender is only used for a server lookup whose
        // result getTextComponent does not use.
        for (ProxiedPlayer p : getProxy().getPlayers()) {
            if (PermissionGuard.hasPermission(this, getPlayer(p.getUniqueId()), permission)) {
                for (String s : message) {
                    p.sendMessage(getTextComponent(s, getProxy().getServerInfo(sender.getServerName())));
                }
            }
        }
    }

    @Override
    public void sendComponentsToPlayers(List<DSChatComponent> messages, String permission, IDSPlayer sender) {
        for (ProxiedPlayer proxiedPlayer : getProxy().getPlayers()) {
            IDSPlayer p = getPlayer(proxiedPlayer.getUniqueId());
            if (PermissionGuard.hasPermission(this, p, permission)) {
                for (DSChatComponent message : messages) {
                    message.send(p);
                }
            }
        }
    }

    @Override
    public void unregisterEvents() {
        // The list is cleared afterwards so it again mirrors what is registered; calling
        // initializeEvents twice without this in between would register every listener twice.
        for (Listener l : this.registeredListeners) {
            getProxy().getPluginManager().unregisterListener(l);
        }
        registeredListeners.clear();
    }

    private void registerAndTrack(Listener l) {
        getProxy().getPluginManager().registerListener(this, l);
        this.registeredListeners.add(l);
    }

    @Override
    public void initializeEvents() {
        registerAndTrack(new PlayerChatListener(this));
        registerAndTrack(new TabCompleteListener(this));
        registerAndTrack(new PlayerJoinListener(this));
        registerAndTrack(new PlayerSwitchListener(this));
        registerAndTrack(new PlayerLeaveListener(this));
        registerAndTrack(new RequiredLinkListeners(this));
        // VanishListener is only added when PremiumVanish is loaded.
        if (getProxy().getPluginManager().getPlugin("PremiumVanish") != null) {
            registerAndTrack(new VanishListener(this));
        }

    }

    @Override
    public void initLogAppender() {
        appender = new LogAppender(this);
        // Each call creates a new appender and overwrites the field, so disableLogAppender removes
        // only the most recent one.
        logger.addHandler(appender);
    }

    @Override
    public void disableLogAppender() {
        logger.removeHandler(appender);
    }


    @Override
    public String getVersion() {
        return getDescription().getVersion();
    }


    @Override
    public void disablePlugin() {
    }


    @Override
    public int getAllPlayerCount() {
        return getProxy().getOnlineCount();
    }


    @Override
    public void sendTitle(String title, String subTitle, int fadeIn, int duration, String permission) {
        for (ProxiedPlayer proxiedPlayer : getProxy().getPlayers()) {
            IDSPlayer p = getPlayer(proxiedPlayer.getUniqueId());
            // A blank permission sends to every player; otherwise players failing PermissionGuard
            // are skipped.
            if (!permission.isBlank() && !PermissionGuard.hasPermission(this, p, permission)) {
                continue;
            }
            // Seconds are converted to ticks at 20 per second, so fadeIn 2 becomes 40 ticks and
            // duration 5 becomes a 100-tick fade-out, while stay is fixed at 100 ticks.
            getProxy().createTitle()
                    .title(new TextComponent(colorCode(title)))
                    .subTitle(new TextComponent(colorCode(subTitle)))
                    .fadeIn(fadeIn * 20)
                    .fadeOut(duration * 20)
                    .stay(100)
                    .send(proxiedPlayer);
        }
    }

    @Override
    public void openSettingsGUI(IDSPlayer player) {

    }

    public Map<String, String> getUnauthorizedPlayers() {
        return core.getUnauthorizedPlayers();
    }


    /**
     * Scans entries in the map's iteration order and returns the key of the first value equal by
     * Objects.equals, so a null value matches a null entry; returns null when nothing matches.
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
    public void kickPlayer(IDSPlayer player, String reason) {
        // The IDSPlayer's unique id must parse as a UUID, and the reason is sent without
        // colour-code translation.
        getProxy().getPlayer(UUID.fromString(player.getUniqueId())).disconnect(new TextComponent(reason));
    }


    /**
     * The unauthorized map is keyed by the player's UUID string and holds the interactor id as its
     * value; an interactor not found among the values causes nothing.
     */
    @Override
    public void authorizeButtonClicked(String customId, String interactorId) {
        if (getUnauthorizedPlayers().containsValue(interactorId)) {
            String key = getKeyByValue(getUnauthorizedPlayers(), interactorId);

            // The pending entry is removed before the button is read, so any click by a known
            // interactor ends that player's pending authorization.
            getUnauthorizedPlayers().remove(key);

            // Only "btnDeny", in any letter case, kicks the player with the not-authorized
            // message; every other custom id counts as approval and sends the success message.
            if (customId
                    .equalsIgnoreCase("btnDeny")) {
                ProxiedPlayer deniedPlayer = getProxy().getPlayer(UUID.fromString(key));
                if (deniedPlayer != null) {
                    deniedPlayer.disconnect(new TextComponent(colorCode(core.getMessagesConfig().getNotAuthorized())));
                }
            } else {
                ProxiedPlayer player = getProxy().getPlayer(UUID.fromString(key));
                if (player != null) {
                    MessageBuilder
                            .create(this)
                            .text(core.getMessagesConfig().getSucessfullyAuthorized())
                            .sendTo(getPlayer(player.getName()));
                }
            }
        }
    }

    @Override
    public DSChatComponent buildComponent() {
        return new BungeeChatComponent(this);
    }

    @Override
    public BungeeDiscordSynthesisPermissions getDSPermissions() {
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
     * Register proxy messaging listeners for various message types
     */
    @Override
    public void registerProxyListeners() {
        // Each tag maps to a handler that receives the message as a positional list of strings.
        getCore().getProxyMessaging().registerListener("chat", this::handleChatMessage);
        getCore().getProxyMessaging().registerListener("command", this::handleCommandMessage);
        getCore().getProxyMessaging().registerListener("player_join_leave", this::handlePlayerJoinLeaveMessage);
        getCore().getProxyMessaging().registerListener("death", this::handleDeathMessage);
        getCore().getProxyMessaging().registerListener("advancement", this::handleAdvancementMessage);
        
        // Report GUI requests
        getCore().getProxyMessaging().registerListener("report_gui_open", this::handleReportGuiOpenMessage);
        getCore().getProxyMessaging().registerListener("report_gui_action", this::handleReportGuiActionMessage);
    }

    /**
     * Handle chat messages from proxy
     */
    private void handleChatMessage(List<String> message) {
        // Expects at least four fields: server, player, message and role id.
        if (message.size() < 4) {
            logger.warning("Received invalid chat message format: " + message);
            return;
        }

        String serverName = message.get(0);
        String playerName = message.get(1);
        String chatMessage = message.get(2);
        String roleId = message.get(3);

        // The player is resolved by name, and the event is sent with false and an empty string as
        // its fixed third and fourth arguments.
        core.getEventsManager().onChatMessage(getPlayer(playerName), chatMessage, false, "", serverName);
    }

    /**
     * Handle command messages from proxy
     */
    private void handleCommandMessage(List<String> message) {
        // Expects at least four fields: server, player, command and prefix.
        if (message.size() < 4) {
            logger.warning("Received invalid command message format: " + message);
            return;
        }

        String serverName = message.get(0);
        String playerName = message.get(1);
        String command = message.get(2);
        String prefix = message.get(3);

        core.getEventsManager().onCommand(getPlayer(playerName), command, serverName);
    }

    /**
     * Handle player join/leave messages from proxy
     */
    private void handlePlayerJoinLeaveMessage(List<String> message) {
        // Expects server, player name, UUID string and join flag.
        if (message.size() < 4) {
            logger.warning("Received invalid player join/leave message format: " + message);
            return;
        }

        String serverName = message.get(0);
        String playerName = message.get(1);
        String playerUuidStr = message.get(2);
        // parseBoolean treats only "true", in any letter case, as a join; every other value is
        // handled as a leave.
        boolean joining = Boolean.parseBoolean(message.get(3));

        IDSPlayer player;
        if (playerUuidStr != null) {
            // A valid UUID gives a UUID-backed player; a malformed one falls back to the lookup by
            // name.
            try {
                player = new BungeeDSPlayer(playerName, java.util.UUID.fromString(playerUuidStr));
            } catch (IllegalArgumentException e) {
                player = getPlayer(playerName);
            }
        } else {
            player = getPlayer(playerName);
        }

        if (player == null) {
            logger.warning("Player " + playerName + " not found and UUID unavailable while handling join/leave message – skipping event.");
            return;
        }

        // Trigger event with the resolved player (UUID-based if possible)
        if (joining) {
            core.getEventsManager().onJoin(player, serverName);
        } else {
            core.getEventsManager().onLeave(player, serverName);
        }
    }

    /**
     * Handle death messages from proxy
     */
    private void handleDeathMessage(List<String> message) {
        // Expects at least three fields: server, player and death message.
        if (message.size() < 3) {
            logger.warning("Received invalid death message format: " + message);
            return;
        }

        String serverName = message.get(0);
        String playerName = message.get(1);
        String deathMessage = message.get(2);

        core.getEventsManager().onDeath(getPlayer(playerName), deathMessage, serverName);
    }

    /**
     * Handle advancement messages from proxy
     */
    private void handleAdvancementMessage(List<String> message) {
        // Expects at least three fields: server, player and advancement.
        if (message.size() < 3) {
            logger.warning("Received invalid advancement message format: " + message);
            return;
        }

        String serverName = message.get(0);
        String playerName = message.get(1);
        String advancement = message.get(2);

        core.getEventsManager().onAdvancement(getPlayer(playerName), advancement, serverName);
    }

    /**
     * Handle report teleport messages from proxy
     */
    private void handleReportTeleportMessage(List<String> message) {
        // Expects the player name and the target server; the report-action handler calls this with
        // the report's own server.
        if (message.size() < 2) {
            getLogger().info("Error: Received invalid report teleport message");
            return;
        }

        String playerName = message.get(0);
        String targetServer = message.get(1);

        BungeeDSPlayer discordSynthesisPlayer = new BungeeDSPlayer(getProxy().getPlayer(playerName));

        // The player is moved only while online.
        if (discordSynthesisPlayer.isOnline()) {
            discordSynthesisPlayer.connect(targetServer);
        }
    }

    /**
     * Handle report GUI open requests from a server – forward the request over proxy messaging
     */
    private void handleReportGuiOpenMessage(List<String> message) {
        if (message.size() < 2) {
            getLogger().info("Error: Received invalid report GUI open message");
            return;
        }

        String playerName = message.get(0);
        String reportId = message.get(1);
        // The tab field is optional and defaults to "main", so the forwarded message always has
        // three fields.
        String openTab = message.size() > 2 ? message.get(2) : "main";
        
        ProxiedPlayer player = getProxy().getPlayer(playerName);
        // The request is dropped if the player is not connected or not yet on a backend server.
        if (player == null || !player.isConnected()) {
            return;
        }

        if (player.getServer() == null) {
            return;
        }

        // Forward the open GUI request
        List<String> reportData = new ArrayList<>();
        reportData.add(playerName);
        reportData.add(reportId);
        reportData.add(openTab);

        // The request is re-sent under the same tag over proxy messaging.
        core.getProxyMessaging().sendMessage("report_gui_open", reportData);
    }

    /**
     * Handle report GUI action messages (claim, resolve, reject, teleport, etc.)
     */
    private void handleReportGuiActionMessage(List<String> message) {
        if (message.size() < 3) {
            getLogger().info("Error: Received invalid report GUI action message");
            return;
        }

        String playerName = message.get(0);
        String reportId = message.get(1);
        String action = message.get(2);
        // The reason is optional and defaults to an empty string; only resolve and reject use it.
        String reason = message.size() > 3 ? message.get(3) : "";

        ProxiedPlayer player = getProxy().getPlayer(playerName);
        if (player == null || !player.isConnected()) {
            return;
        }

        // The report id must be numeric, since a NumberFormatException here is not caught, and the
        // report must exist in the database before any action runs.
        Report targetReport = core.getDatabase().getReport(Long.parseLong(reportId));
        if (targetReport == null) {
            return;
        }

        // Execute the requested action
        switch (action) {
            case "claim":
                ReportingCore.claimReport(this, Long.parseLong(reportId), playerName, true);
                break;
            case "resolve":
                ReportingCore.resolveReport(this, Long.parseLong(reportId), playerName, reason);
                break;
            case "reject":
                ReportingCore.rejectReport(this, Long.parseLong(reportId), playerName, reason);
                break;
                
            case "teleport":
                handleReportTeleportMessage(List.of(playerName, targetReport.getServer()));
                break;
            case "unclaim":
                ReportingCore.unclaimReport(this, Long.parseLong(reportId), playerName);
                break;
            case "delete":
                ReportingCore.deleteReport(this, Long.parseLong(reportId), playerName);
                break;
        }
    }

}
