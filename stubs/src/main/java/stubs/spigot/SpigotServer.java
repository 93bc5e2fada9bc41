// Stand-in for a Spigot server (org.bukkit.Server, implemented by the host): loads the plugin jar and plays the players.
package stubs.spigot;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import net.luckperms.api.LuckPerms;
import net.md_5.bungee.api.chat.BaseComponent;
import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.geysermc.api.Geyser;
import org.geysermc.geyser.api.GeyserApi;
import org.geysermc.geyser.api.connection.GeyserConnection;

import br.com.devpaulo.legendchat.api.events.ChatMessageEvent;
import com.Zrips.CMI.CMI;
import com.Zrips.CMI.Containers.CMIUser;
import com.dthielke.herochat.ChannelChatEvent;
import com.github.ucchyocean.lc3.event.LunaChatChannelChatEvent;
import com.nickuc.chat.api.events.PublicMessageEvent;
import com.palmergames.bukkit.TownyChat.events.AsyncChatHookEvent;
import de.myzelyam.api.vanish.PlayerHideEvent;
import de.myzelyam.api.vanish.PlayerShowEvent;
import de.oliver.fancychat.api.events.ChatMessageSendEvent;
import mineverse.Aust1n46.chat.api.events.VentureChatEvent;
import ru.mrbrikster.chatty.api.events.ChattyMessageEvent;
import stubs.PluginLoader;
import stubs.Printed;
import stubs.Start;
import stubs.luckperms.StandInLuckPerms;

/**
 * A server folder with plugins/DiscordSynthesis.jar. start() loads the jar through its own class
 * loader (plugin.yml's main), gives the plugin its data folder plugins/&lt;name&gt;, description and
 * logger, and enables it on the main thread; stop() disables it. The other plugins are present by
 * name: "plugin &lt;name&gt;" lines before start, or the lines of plugins.txt in the folder. Typed
 * lines ({@link #handleLine}) play the players' and admins' part; everything sent to players and
 * the console is printed as "[recipient] text".
 */
public final class SpigotServer implements Server, Start.Host {
    /** Read by the plugin by reflection, as Bukkit has no public accessor. */
    private final CommandMap commandMap;
    private final Commands commands = new Commands();
    private final Path folder;
    private final Scheduler scheduler = new Scheduler();
    private final Plugins plugins = new Plugins(this);
    private final Channels messenger = new Channels(this);
    private final Bans bans = new Bans();
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();
    private final Map<String, StandInPlayer> known = new ConcurrentHashMap<>();
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Console console = new Console();
    private final World world = new World() {
        @Override
        public String toString() {
            return "world";
        }
    };
    private final Set<String> present = new LinkedHashSet<>();
    private final Printed printed = new Printed("");
    private JavaPlugin plugin;
    private volatile boolean running;

    public SpigotServer(Path folder) {
        this.folder = folder;
        this.commandMap = commands;
        // Vanilla's /ban <player> [reason], which plugins dispatch as the console.
        commands.register("minecraft", new Command("ban") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (args.length == 0 || !sender.hasPermission("minecraft.command.ban")) {
                    sender.sendMessage(args.length == 0 ? "Usage: /ban <player> [reason]" : "You do not have permission to use this command");
                } else {
                    ban(args[0], args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "Banned by an operator.");
                }
                return true;
            }
        });
        // Vanilla's /pardon <player>, which lifts a name ban.
        commands.register("minecraft", new Command("pardon") {
            @Override
            public boolean execute(CommandSender sender, String label, String[] args) {
                if (args.length == 0 || !sender.hasPermission("minecraft.command.pardon")) {
                    sender.sendMessage(args.length == 0 ? "Usage: /pardon <player>" : "You do not have permission to use this command");
                } else {
                    bans.remove(args[0]);
                    log("Unbanned " + args[0]);
                }
                return true;
            }
        });
    }

    public Path folder() {
        return folder;
    }

    World world() {
        return world;
    }

    Channels messenger() {
        return messenger;
    }

    public boolean isRunning() {
        return running;
    }

    /** Makes this the running server, sets up the other plugins, then loads and enables the jar. */
    public void start() throws IOException {
        Bukkit.setServer(this);
        logToConsole();
        Path list = folder.resolve("plugins.txt");
        if (Files.exists(list)) {
            Files.readAllLines(list).stream().map(String::trim).filter(s -> !s.isEmpty()).forEach(present::add);
        }
        for (String name : present) {
            plugins.addPresent(name);
        }
        Geyser.set(null);
        if (plugins.getPlugin("Vault") != null) {
            Vault.Perms perms = new Vault.Perms();
            services.put(Permission.class, perms);
            services.put(Chat.class, new Vault.Prefixes(perms));
        }
        if (plugins.getPlugin("LuckPerms") != null) {
            services.put(LuckPerms.class, StandInLuckPerms.install().api());
        }
        if (plugins.getPlugin("Geyser") != null) {
            // Geyser runs, but nobody connects from Bedrock here.
            Geyser.set(new GeyserApi() {
                @Override
                public List<? extends GeyserConnection> onlineConnections() {
                    return List.of();
                }
            });
        }
        Path jar = folder.resolve("plugins/DiscordSynthesis.jar");
        URLClassLoader loader = new PluginLoader(jar, SpigotServer.class.getClassLoader());
        PluginDescriptionFile description;
        try (InputStream yml = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(yml);
        }
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create " + description.getMain(), e);
        }
        Path dataFolder = folder.resolve("plugins").resolve(description.getName());
        Files.createDirectories(dataFolder);
        plugin.init(this, description, dataFolder.toFile(), pluginLogger(description.getName()));
        plugins.add(plugin);
        running = true;
        log("Starting Spigot stand-in with " + description.getName() + " " + description.getVersion()
                + (present.isEmpty() ? "" : " and " + present));
        onMain(() -> {
            log("Enabling " + description.getName() + " v" + description.getVersion());
            try {
                plugin.setEnabled(true);
            } catch (Throwable t) {
                LogManager.getLogger("Server").error("Error occurred while enabling " + description.getName(), t);
                disable(plugin);
            }
        });
        log("Done! Typed lines drive the server.");
    }

    /** Disables the plugin, disconnects everyone and ends the threads. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        log("Stopping server");
        onMain(() -> {
            disable(plugin);
            for (StandInPlayer player : online) {
                disconnect(player, "Server closed");
            }
        });
        // The class loader stays open: the plugin's libraries (JDA) may still load classes while their threads end.
        scheduler.shutdown();
    }

    /** As Bukkit: onDisable, then the plugin's tasks, listeners and channels go. */
    void disable(Plugin target) {
        if (!(target instanceof JavaPlugin javaPlugin) || !javaPlugin.isEnabled()) {
            return;
        }
        log("Disabling " + target.getName());
        try {
            javaPlugin.setEnabled(false);
        } catch (Throwable t) {
            LogManager.getLogger("Server").error("Error occurred while disabling " + target.getName(), t);
        }
        scheduler.cancelTasks(target);
        HandlerList.unregisterAll(target);
        messenger.unregisterIncomingPluginChannel(target);
        messenger.unregisterOutgoingPluginChannel(target);
    }

    /**
     * Runs one typed line; what it causes is printed. Logins and chat run off the main thread, as
     * on a real server; everything else runs on the main thread. Returns when the line is done.
     */
    public void handleLine(String line) {
        String[] words = line.trim().split(" +");
        String rest = words.length > 2 ? line.trim().split(" +", 3)[2] : "";
        try {
            switch (words[0]) {
                case "plugin" -> {
                    if (running) {
                        print("server", "plugins are named before start");
                    } else {
                        present.add(words[1]);
                    }
                }
                case "join" -> join(words[1]);
                case "quit" -> onMain(() -> disconnect(player(words[1]), null));
                case "chat" -> chat(player(words[1]), rest);
                case "cmd" -> onMain(() -> command(player(words[1]), rest.startsWith("/") ? rest : "/" + rest));
                case "console" -> onMain(() -> dispatchCommand(console, line.trim().split(" +", 2)[1]));
                case "tab" -> onMain(() -> print(words[1], "suggestions: " + commands.complete(player(words[1]), rest.substring(1))));
                case "die" -> onMain(() -> {
                    StandInPlayer player = player(words[1]);
                    PlayerDeathEvent death = callEvent(new PlayerDeathEvent(player, rest.isEmpty() ? player.getName() + " died" : rest));
                    if (death.getDeathMessage() != null) {
                        broadcast(death.getDeathMessage());
                    }
                });
                case "advancement" -> onMain(() -> callEvent(new PlayerAdvancementDoneEvent(player(words[1]), advancement(words[2]))));
                case "vanish" -> onMain(() -> vanish(player(words[1]), true));
                case "unvanish" -> onMain(() -> vanish(player(words[1]), false));
                case "chatroom" -> CMI.getInstance().getPlayerManager().getUser(player(words[1]))
                        .setChatRoom(words.length > 2 ? new CMIUser.ChatRoom(words[2]) : null);
                case "ban" -> onMain(() -> ban(words[1], rest.isEmpty() ? "Banned by an operator." : rest));
                case "click" -> onMain(() -> click(player(words[1]), Integer.parseInt(words[2]),
                        words.length > 3 && words[3].equalsIgnoreCase("right") ? ClickType.RIGHT : ClickType.LEFT));
                case "type" -> onMain(() -> type(player(words[1]), rest));
                case "close" -> onMain(() -> player(words[1]).closeInventory());
                case "move" -> onMain(() -> move(player(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4])));
                case "op" -> {
                    known(words[1]).setOp(true);
                    log("Made " + words[1] + " a server operator");
                }
                case "perm" -> {
                    StandInPlayer player = known(words[1]);
                    player.setPermission(words[2], true);
                    if (plugins.getPlugin("LuckPerms") != null) {
                        StandInLuckPerms.install().addNode(player.getUniqueId(), words[2]);
                    }
                    log(words[1] + " now has " + words[2]);
                }
                case "stop" -> stop();
                default -> print("server", "lines: plugin <name>, join|quit <player>, chat <player> <text>, cmd <player> /<command>, tab <player> /<partial>, "
                        + "console <command>, die <player> [message], advancement <player> <key>, vanish|unvanish <player>, chatroom <player> [CMI room], "
                        + "ban <player> <reason>, click <player> <slot> [right], type <player> <text>, close <player>, "
                        + "move <player> <x> <y> <z>, op <player>, perm <player> <node>, stop");
            }
        } catch (RuntimeException e) {
            print("server", line + ": " + e);
        }
    }

    private void join(String name) {
        StandInPlayer player = known(name);
        if (player.isOnline()) {
            throw new IllegalStateException(name + " is already online");
        }
        AsyncPlayerPreLoginEvent preLogin = callEvent(new AsyncPlayerPreLoginEvent(player.getName(), player.getUniqueId()));
        if (preLogin.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            print(name, "login refused: " + preLogin.getKickMessage());
            return;
        }
        onMain(() -> {
            // Not listed yet: the server refuses a banned name here, and plugins may refuse too.
            BanList<?> banList = bans;
            PlayerLoginEvent login = banList.isBanned(name)
                    ? new PlayerLoginEvent(player, PlayerLoginEvent.Result.KICK_BANNED,
                            "You are banned from this server.\nReason: " + banList.getBanEntry(name).getReason())
                    : new PlayerLoginEvent(player);
            callEvent(login);
            if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
                print(name, "login refused: " + login.getKickMessage());
                log(name + " lost connection: " + login.getKickMessage());
                return;
            }
            player.setOnline(true);
            online.add(player);
            log(name + "[/127.0.0.1:25565] logged in at " + describe(player.getLocation()));
            callEvent(new PlayerJoinEvent(player));
            // The join line is fixed here, whereas Bukkit broadcasts the PlayerJoinEvent's join
            // message, which a listener can change or set to null to hide it.
            broadcast("\u00A7e" + name + " joined the game");
        });
    }

    /** Leaves (reason null) or is kicked: the open inventory closes, then the quit event fires. */
    void disconnect(StandInPlayer player, String reason) {
        if (!player.isOnline()) {
            return;
        }
        if (reason != null) {
            print(player.getName(), "kicked: " + reason);
            log(player.getName() + " lost connection: " + reason);
        }
        player.closeInventory();
        callEvent(new PlayerQuitEvent(player));
        online.remove(player);
        player.setOnline(false);
        // The leave line is fixed here, whereas Bukkit broadcasts the PlayerQuitEvent's quit
        // message, which a listener can change or set to null to hide it.
        broadcast("\u00A7e" + player.getName() + " left the game");
    }

    /**
     * Fired off the main thread; shown to everyone unless a listener cancels it. The chat plugins
     * present then pass it on in their own events, in their channel "global".
     */
    private void chat(StandInPlayer player, String message) {
        AsyncPlayerChatEvent chat = callEvent(new AsyncPlayerChatEvent(!scheduler.isMainThread(), player, message));
        if (chat.isCancelled()) {
            return;
        }
        if (plugins.getPlugin("VentureChat") != null) {
            callEvent(new VentureChatEvent(() -> player, () -> "global", message));
        }
        if (plugins.getPlugin("Chatty") != null) {
            callEvent(new ChattyMessageEvent(player, () -> "global", message));
        }
        if (plugins.getPlugin("nChat") != null && callEvent(new PublicMessageEvent(player, () -> "global", message)).isCancelled()) {
            return;
        }
        if (plugins.getPlugin("FancyChat") != null
                && callEvent(new ChatMessageSendEvent(player, new ChatMessageSendEvent.Channel("global"), message)).isCancelled()) {
            return;
        }
        if (plugins.getPlugin("Herochat") != null && callEvent(new ChannelChatEvent(new ChannelChatEvent.Chatter(player),
                new ChannelChatEvent.Channel("global"), message)).isCancelled()) {
            return;
        }
        if (plugins.getPlugin("LegendChat") != null
                && callEvent(new ChatMessageEvent(player, new ChatMessageEvent.Channel("global"), message)).isCancelled()) {
            return;
        }
        if (plugins.getPlugin("LunaChat") != null && callEvent(new LunaChatChannelChatEvent(
                new LunaChatChannelChatEvent.ChannelMember(player), "global", message)).isCancelled()) {
            return;
        }
        if (plugins.getPlugin("TownyChat") != null && callEvent(new AsyncChatHookEvent(!scheduler.isMainThread(), player,
                new AsyncChatHookEvent.Channel("global"), message)).isCancelled()) {
            return;
        }
        // The line is built from the player's name and the event's message and goes to every
        // online player. Bukkit instead fills the event's format with the display name and
        // message, and sends the result only to the event's recipients.
        broadcast("<" + player.getName() + "> " + chat.getMessage());
    }

    private void command(StandInPlayer player, String line) {
        PlayerCommandPreprocessEvent event = callEvent(new PlayerCommandPreprocessEvent(player, line));
        if (event.isCancelled()) {
            return;
        }
        log(player.getName() + " issued server command: " + event.getMessage());
        dispatchCommand(player, event.getMessage().substring(1));
    }

    /** Plays SuperVanish: its event first, which may be cancelled, then the "vanished" metadata. */
    private void vanish(StandInPlayer player, boolean vanish) {
        Event event = callEvent(vanish ? new PlayerHideEvent(player) : new PlayerShowEvent(player));
        if (!((Cancellable) event).isCancelled()) {
            player.setMetadata("vanished", vanish);
            player.sendMessage(vanish ? "You are now invisible" : "You are now visible");
        }
    }

    private void ban(String name, String reason) {
        bans.add(name, reason, "Server");
        log("Banned " + name + ": " + reason);
        StandInPlayer player = known.get(name.toLowerCase());
        if (player != null && player.isOnline()) {
            disconnect(player, "You have been banned from this server.\nReason: " + reason);
        }
    }

    private void click(StandInPlayer player, int slot, ClickType type) {
        Chest open = player.openInventoryOrNull();
        if (open == null) {
            throw new IllegalStateException(player.getName() + " has no inventory open");
        }
        callEvent(new InventoryClickEvent(open, player, slot, type));
    }

    /** Types into an open anvil: the output slot's item is named with the text, then clicked. */
    private void type(StandInPlayer player, String text) {
        Chest open = player.openInventoryOrNull();
        if (open == null || open.getSize() != 3) {
            throw new IllegalStateException(player.getName() + " has no text prompt open");
        }
        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta meta = paper.getItemMeta();
        meta.setDisplayName(text);
        paper.setItemMeta(meta);
        open.setItem(2, paper);
        click(player, 2, ClickType.LEFT);
    }

    private void move(StandInPlayer player, double x, double y, double z) {
        // On a cancelled move this stub only sends the player a message and leaves the location as
        // it was. Bukkit teleports the player back to where the move started.
        if (callEvent(new PlayerMoveEvent(player)).isCancelled()) {
            player.sendMessage("moved back to " + describe(player.getLocation()));
        } else {
            player.setLocation(new Location(world, x, y, z));
        }
    }

    private static Advancement advancement(String key) {
        NamespacedKey namespaced = key.contains(":")
                ? new NamespacedKey(key.substring(0, key.indexOf(':')), key.substring(key.indexOf(':') + 1))
                : NamespacedKey.minecraft(key);
        return () -> namespaced;
    }

    private static String describe(Location l) {
        return l.getWorld() + " " + l.getX() + " " + l.getY() + " " + l.getZ();
    }

    /** Sent to every online player and logged to the console. */
    private void broadcast(String message) {
        for (StandInPlayer player : online) {
            player.sendMessage(message);
        }
        log(message);
    }

    /** The player of a line, who must be online. */
    private StandInPlayer player(String name) {
        StandInPlayer player = known.get(name.toLowerCase());
        if (player == null || !player.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** A player by name, online or not; a name never seen before becomes known. */
    StandInPlayer known(String name) {
        return known.computeIfAbsent(name.toLowerCase(), n -> new StandInPlayer(this, name));
    }

    <E extends Event> E callEvent(E event) {
        return plugins.callEvent(event);
    }

    /** Runs on the main thread: at once when already there, else queued without waiting. */
    void soonOnMain(Runnable work) {
        if (scheduler.isMainThread()) {
            work.run();
        } else {
            scheduler.runTask(plugin, work);
        }
    }

    void onMain(Runnable work) {
        try {
            scheduler.onMain(() -> {
                work.run();
                return null;
            });
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void log(String message) {
        LogManager.getLogger("Server").info(message);
    }

    /** Prints each line of the text under the recipient, without colour codes, and keeps it. */
    void print(String recipient, String text) {
        for (String line : ChatColor.stripColor(String.valueOf(text)).split("\n")) {
            printed.add("[" + recipient + "] " + line);
        }
    }

    public List<String> printed() {
        return printed.lines();
    }

    /** The first printed line (old or new) containing the fragment, or null on timeout. */
    public String awaitPrinted(String fragment, long timeoutMillis) throws InterruptedException {
        return printed.await(fragment, timeoutMillis);
    }

    public void clearPrinted() {
        printed.clear();
    }

    /**
     * The console is log4j's root logger, as on Spigot (the plugin's console forwarding adds its
     * appender there): INFO and up is printed under "console".
     */
    private void logToConsole() {
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        Configuration config = context.getConfiguration();
        LoggerConfig root = config.getRootLogger();
        for (String name : List.copyOf(root.getAppenders().keySet())) {
            root.removeAppender(name);
        }
        AbstractAppender out = new AbstractAppender("Console", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                Throwable thrown = event.getThrown();
                print("console", event.getMessage().getFormattedMessage() + (thrown == null ? "" : ": " + thrown));
                if (thrown != null) {
                    thrown.printStackTrace();
                }
            }
        };
        out.start();
        root.addAppender(out, null, null);
        root.setLevel(Level.INFO);
        context.updateLoggers();
    }

    /** A plugin's java.util.logging logger writes to the console with its "[name] " prefix, as Bukkit's does. */
    private static java.util.logging.Logger pluginLogger(String name) {
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(name);
        for (Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
        }
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord r) {
                int level = r.getLevel().intValue();
                Level to = level >= 1000 ? Level.ERROR : level >= 900 ? Level.WARN : level >= 800 ? Level.INFO : Level.DEBUG;
                LogManager.getLogger(name).log(to, "[" + name + "] " + formatter.formatMessage(r), r.getThrown());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    @Override
    public String getName() {
        return "Spigot stand-in";
    }

    @Override
    public String getVersion() {
        // The version strings are fixed here, whereas a real server reports the build it is
        // running.
        return "stand-in (MC: 1.21.4)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.21.4-R0.1-SNAPSHOT";
    }

    @Override
    public boolean getOnlineMode() {
        // Always false here, so the server behaves as offline-mode. Spigot reads this setting from
        // online-mode in server.properties.
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // This returns a copy taken at the time of the call, so later joins and quits do not show
        // in it. Bukkit returns a live read-only view of the online players instead.
        return List.copyOf(online);
    }

    @Override
    public int getMaxPlayers() {
        // Fixed at 20 here. Spigot reads max-players from server.properties, where 20 is only the
        // default.
        return 20;
    }

    /** As Bukkit: the exact name, else the one online name starting with it that is shortest. */
    @Override
    public Player getPlayer(String name) {
        Player exact = getPlayerExact(name);
        if (exact != null) {
            return exact;
        }
        String prefix = name.toLowerCase();
        return online.stream().filter(p -> p.getName().toLowerCase().startsWith(prefix))
                .min((a, b) -> a.getName().length() - b.getName().length()).orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        StandInPlayer player = known.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        return known(name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        return known.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst()
                .orElseGet(() -> new StandInPlayer(this, null, id));
    }

    /** Everyone who has played here. */
    @Override
    public OfflinePlayer[] getOfflinePlayers() {
        // Built only from players seen during this run of the process. Bukkit reads the saved
        // player data of the main world instead.
        return known.values().stream().filter(StandInPlayer::hasPlayed).toArray(OfflinePlayer[]::new);
    }

    @Override
    public PluginManager getPluginManager() {
        return plugins;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        // A new manager is made on each call. Its getRegistration answers only from the services
        // map filled in start(). Bukkit returns one shared manager, where plugins register their
        // own providers.
        return new ServicesManager() {
            @Override
            public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
                Object provider = services.get(service);
                return provider == null ? null : new RegisteredServiceProvider<>(service, service.cast(provider));
            }
        };
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commands.dispatch(sender, commandLine)) {
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Chest(owner, size, title);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BanList<?>> T getBanList(BanList.Type type) {
        // The type is ignored, so name and IP lookups both get the same name-keyed list. Bukkit
        // keeps a separate list for each type.
        return (T) bans;
    }

    @Override
    public boolean isPrimaryThread() {
        return scheduler.isMainThread();
    }

    /** The console: what it is sent goes to the log; it holds every permission. */
    private final class Console implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) {
            log(message);
        }

        @Override
        public void sendMessage(String... messages) {
            Arrays.stream(messages).forEach(this::sendMessage);
        }

        @Override
        public Server getServer() {
            return SpigotServer.this;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public Spigot spigot() {
            return new Spigot() {
                @Override
                public void sendMessage(BaseComponent component) {
                    log(StandInPlayer.describe(component));
                }
            };
        }

        @Override
        public boolean isPermissionSet(String name) {
            // Every node counts as set here. On Bukkit a node is set only through an attachment.
            return true;
        }

        @Override
        public boolean isPermissionSet(org.bukkit.permissions.Permission perm) {
            return true;
        }

        @Override
        public boolean hasPermission(String name) {
            // Every node is granted here. Bukkit's console is an operator, so nodes whose default
            // is false or not-op are still denied unless they are set.
            return true;
        }

        @Override
        public boolean hasPermission(org.bukkit.permissions.Permission perm) {
            return true;
        }

        @Override
        public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
            // The attachment is not tied to the console, and the plugin, name and value are
            // dropped. On Bukkit, an attachment's permissions take effect on the sender.
            return new PermissionAttachment();
        }

        @Override
        public PermissionAttachment addAttachment(Plugin plugin) {
            return new PermissionAttachment();
        }

        @Override
        public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) {
            return new PermissionAttachment();
        }

        @Override
        public PermissionAttachment addAttachment(Plugin plugin, int ticks) {
            return new PermissionAttachment();
        }

        @Override
        public void removeAttachment(PermissionAttachment attachment) {
        }

        @Override
        public void recalculatePermissions() {
        }

        @Override
        public Set<PermissionAttachmentInfo> getEffectivePermissions() {
            // Always empty here, whereas Bukkit lists the console's effective permissions.
            return Set.of();
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public void setOp(boolean value) {
            throw new UnsupportedOperationException("The console is always op");
        }
    }
}
