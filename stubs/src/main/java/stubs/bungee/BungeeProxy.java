// Stand-in for the BungeeCord proxy: the ProxyServer around the served API's own PluginManager,
// which loads the plugin jar by bungee.yml and dispatches its commands and events.
package stubs.bungee;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import de.myzelyam.api.vanish.BungeePlayerHideEvent;
import de.myzelyam.api.vanish.BungeePlayerShowEvent;
import de.myzelyam.api.vanish.BungeeVanishAPI;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PluginMessageEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.event.PreLoginEvent;
import net.md_5.bungee.api.event.TabCompleteEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;
import net.william278.papiproxybridge.api.PlaceholderAPI;
import stubs.Facade;
import stubs.bungee.Connections.Backend;
import stubs.bungee.Connections.Console;
import stubs.Printed;
import stubs.bungee.Connections.Login;
import stubs.bungee.Connections.Player;
import stubs.luckperms.StandInLuckPerms;

/**
 * The proxy, one per JVM (ProxyServer.setInstance takes one instance only), started and stopped
 * as often as needed. Typed lines ({@link #handleLine}) play the players' and the console's part;
 * everything players and the console are sent, and every plugin message to a server, is printed
 * one line each and kept ({@link #printed()}).
 */
public final class BungeeProxy extends ProxyServer {
    /** The other plugins {@code plugin <name>} can put on the proxy. */
    static final List<String> OTHER_PLUGINS = List.of("LuckPerms", "PremiumVanish", "PAPIProxyBridge");
    private static BungeeProxy instance;

    private final Logger logger = Logger.getLogger("BungeeCord");
    private final Printed printed = new Printed("[Bungee] ");
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final Map<String, ServerInfo> servers = new ConcurrentHashMap<>();
    private final Set<String> channels = ConcurrentHashMap.newKeySet();
    private final Set<String> otherPlugins = ConcurrentHashMap.newKeySet();
    private final Scheduler scheduler = new Scheduler();
    private final CommandSender console = new Console(this).self;
    private final ProxyConfig config = Facade.of(ProxyConfig.class, new Config());
    private volatile PluginManager pluginManager;
    private volatile boolean running;
    private File pluginsFolder;
    private volatile BackendLink backendLink;

    /** Where plugin messages to servers also go, for a host that joins real backends to this proxy. */
    public interface BackendLink {
        void send(String server, String channel, byte[] data);
    }

    private BungeeProxy() {
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + " ";
                String thrown = record.getThrown() == null ? "" : " (" + record.getThrown() + ")";
                print("to console: " + level + ChatColor.stripColor(formatter.formatMessage(record)) + thrown);
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace();
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    /** The proxy, made and set as ProxyServer's instance on first use, before any plugin class loads. */
    public static synchronized BungeeProxy get() {
        if (instance == null) {
            instance = new BungeeProxy();
            ProxyServer.setInstance(instance);
        }
        return instance;
    }

    /**
     * Loads every jar in folder/plugins (the served PluginManager reads bungee.yml) and enables
     * them, after the other plugins named so far. The server "lobby" exists from the start; others
     * come into being when named.
     */
    public synchronized void start(Path folder) {
        pluginsFolder = folder.resolve("plugins").toFile();
        pluginsFolder.mkdirs();
        players.clear();
        servers.clear();
        channels.clear();
        server("lobby");
        pluginManager = new PluginManager(this);
        running = true;
        otherPlugins.forEach(this::addOtherPlugin);
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    /** As BungeeCord stops: players are disconnected, then the plugins are disabled, last loaded first. */
    @Override
    public synchronized void stop(String reason) {
        if (!running) {
            return;
        }
        running = false;
        for (Player player : new ArrayList<>(players.values())) {
            player.disconnect(reason);
        }
        List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            try {
                plugin.onDisable();
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "Exception disabling plugin " + plugin.getDescription().getName(), t);
            }
            scheduler.cancel(plugin);
            plugin.getExecutorService().shutdownNow();
        }
        otherPlugins.clear();
    }

    @Override
    public void stop() {
        stop("Proxy restarting.");
    }

    /** Runs one typed line; false when it is not a proxy line. */
    public boolean handleLine(String line) {
        String[] words = line.replaceFirst("^\\s+", "").split(" ", 3);
        String arg = words.length > 1 ? words[1].trim() : "";
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "join" -> join(arg, rest.isBlank() ? "lobby" : rest.trim());
            case "plugin" -> plugin(arg);
            case "console" -> console(line.replaceFirst("^\\s*console\\s+", ""));
            case "stop" -> stop();
            case "switch", "chat", "cmd", "quit", "tab", "perm", "vanish", "unvanish", "placeholder" -> {
                Player player = players.get(arg.toLowerCase(Locale.ROOT));
                if (player == null) {
                    print("no player " + arg + " is online");
                } else {
                    playerLine(words[0], player, rest);
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private void playerLine(String word, Player player, String rest) {
        switch (word) {
            case "switch" -> player.connect(rest.isBlank() ? null : server(rest.trim()));
            case "chat" -> chat(player, rest);
            case "cmd" -> chat(player, rest.startsWith("/") ? rest : "/" + rest);
            case "quit" -> player.quit();
            case "tab" -> tab(player, rest);
            case "perm" -> {
                if (hasOtherPlugin("LuckPerms")) {
                    StandInLuckPerms.install().addNode(player.getUniqueId(), rest.trim());
                } else {
                    player.grant(rest.trim());
                }
            }
            case "vanish", "unvanish" -> vanish(player, word.equals("vanish"));
            case "placeholder" -> {
                String[] parts = rest.split(" ", 2);
                PlaceholderAPI.setPlaceholder(player.getUniqueId(), parts[0], parts.length > 1 ? parts[1] : "");
            }
            default -> throw new IllegalArgumentException(word);
        }
    }

    /** PreLoginEvent, then the player exists and PostLoginEvent fires before any server, then the connect. */
    private void join(String name, String serverName) {
        if (getOnlineCount() >= config.getPlayerLimit()) {
            print("kicked " + name + ": Server is full!");
            return;
        }
        Login login = new Login(this, name);
        pluginManager.callEvent(new PreLoginEvent(login.self, (pre, error) -> {
            if (pre.isCancelled()) {
                login.disconnect(pre.getReason() == null ? new TextComponent("") : pre.getReason());
                return;
            }
            if (login.closed) {
                return;
            }
            if (getPlayer(name) != null) {
                login.disconnect(new TextComponent("You are already connected to this proxy!"));
                return;
            }
            Player player = new Player(this, name);
            players.put(name.toLowerCase(Locale.ROOT), player);
            pluginManager.callEvent(new PostLoginEvent(player.self, server(serverName),
                    (post, failure) -> player.connect(post.getTarget())));
        }));
    }

    /** ChatEvent; a command not cancelled is then dispatched, and what no command takes goes on to the server. */
    private void chat(Player player, String message) {
        ChatEvent event = pluginManager.callEvent(new ChatEvent(player.self, player.getServer(), message));
        if (event.isCancelled()) {
            return;
        }
        if (event.isCommand() && pluginManager.dispatchCommand(player.self, event.getMessage().substring(1))) {
            return;
        }
        String server = player.getServer() == null ? "none" : player.getServer().getInfo().getName();
        print("to server " + server + " from " + player.getName() + ": " + event.getMessage());
    }

    /** As BungeeCord: the proxy's commands suggest first, then TabCompleteEvent may change the list. */
    private void tab(Player player, String cursor) {
        List<String> suggestions = new ArrayList<>();
        if (cursor.startsWith("/")) {
            pluginManager.dispatchCommand(player.self, cursor.substring(1), suggestions);
        }
        TabCompleteEvent event = pluginManager.callEvent(new TabCompleteEvent(player.self, player.getServer(), cursor, suggestions));
        if (!event.isCancelled()) {
            print("suggestions to " + player.getName() + ": " + event.getSuggestions());
        }
    }

    private void console(String command) {
        if (!pluginManager.dispatchCommand(console, command)) {
            console.sendMessage(ChatColor.RED + "Command not found");
        }
    }

    private void vanish(Player player, boolean hide) {
        if (!hasOtherPlugin("PremiumVanish")) {
            print("PremiumVanish is not on the proxy (plugin PremiumVanish)");
        } else if (hide && BungeeVanishAPI.hidePlayer(player.self)) {
            pluginManager.callEvent(new BungeePlayerHideEvent(player.self));
        } else if (!hide && BungeeVanishAPI.showPlayer(player.self)) {
            pluginManager.callEvent(new BungeePlayerShowEvent(player.self));
        }
    }

    /** Names one of the other plugins: present from now on, and at every later start until stop. */
    private void plugin(String name) {
        if (!OTHER_PLUGINS.contains(name)) {
            print("no stand-in for plugin " + name + "; there are " + OTHER_PLUGINS);
        } else if (otherPlugins.add(name) && running) {
            addOtherPlugin(name);
        }
    }

    boolean hasOtherPlugin(String name) {
        return running && pluginManager.getPlugin(name) != null;
    }

    /**
     * Puts a plugin object for the named stand-in into the served PluginManager's table, which
     * only loading a jar fills otherwise; the API's own init gives it its description and logger.
     */
    @SuppressWarnings("unchecked")
    private void addOtherPlugin(String name) {
        if (name.equals("LuckPerms")) {
            StandInLuckPerms.install();
        }
        PluginDescription description = new PluginDescription();
        description.setName(name);
        description.setVersion("stand-in");
        description.setAuthor("stubs");
        description.setMain(OtherPlugin.class.getName());
        try {
            Plugin plugin = new OtherPlugin(this, description);
            Method init = Plugin.class.getDeclaredMethod("init", ProxyServer.class, PluginDescription.class);
            init.setAccessible(true);
            init.invoke(plugin, this, description);
            Field table = PluginManager.class.getDeclaredField("plugins");
            table.setAccessible(true);
            ((Map<String, Plugin>) table.get(pluginManager)).put(name, plugin);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** LuckPerms, PremiumVanish or PAPIProxyBridge: their APIs are the stand-ins; the plugin object only makes them present. */
    static final class OtherPlugin extends Plugin {
        OtherPlugin(ProxyServer proxy, PluginDescription description) {
            super(proxy, description);
        }
    }

    /** A plugin message from a backend server, arriving over a connection of a player on it. */
    public void fromBackend(String server, String channel, byte[] data) {
        ServerInfo info = servers.get(server);
        Collection<ProxiedPlayer> on = info == null ? List.of() : info.getPlayers();
        if (on.isEmpty()) {
            print("from server " + server + " on " + channel + ", dropped (no player on it): " + Connections.utfFields(data));
        } else {
            ProxiedPlayer player = on.iterator().next();
            print("from server " + server + " on " + channel + ": " + Connections.utfFields(data));
            pluginManager.callEvent(new PluginMessageEvent(player.getServer(), player, channel, data));
        }
    }

    public void setBackendLink(BackendLink link) {
        backendLink = link;
    }

    void toBackend(String server, String channel, byte[] data) {
        BackendLink link = backendLink;
        if (link != null) {
            link.send(server, channel, data);
        }
    }

    private ServerInfo server(String name) {
        return servers.computeIfAbsent(name, n -> new Backend(this, n).self);
    }

    void removePlayer(Player player) {
        players.remove(player.getName().toLowerCase(Locale.ROOT), player);
    }

    void print(String line) {
        printed.add(line.replace("\r", "").replace("\n", "\\n"));
    }

    public List<String> printed() {
        return printed.lines();
    }

    /** The first printed line (old or new) containing fragment, or null on timeout. */
    public String awaitPrinted(String fragment, long timeoutMillis) {
        return printed.await(fragment, timeoutMillis);
    }

    public void clearPrinted() {
        printed.clear();
    }

    @Override
    public String getName() {
        return "BungeeCord";
    }

    @Override
    public String getVersion() {
        return "1.21-R0.4 (stand-in)";
    }

    @Override
    public String getTranslation(String name, Object... args) {
        // Gives back the key unchanged and ignores the arguments, unlike BungeeCord, which looks
        // the key up in its message bundle and formats it with them.
        return name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        List<ProxiedPlayer> online = new ArrayList<>();
        players.values().forEach(player -> online.add(player.self));
        return online;
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player == null ? null : player.self;
    }

    @Override
    public ProxiedPlayer getPlayer(UUID id) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player.self;
            }
        }
        return null;
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return Map.copyOf(servers);
    }

    @Override
    public ServerInfo getServerInfo(String name) {
        return servers.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ConfigurationAdapter getConfigurationAdapter() {
        // Both adapter accessors throw here, where BungeeCord returns or replaces the adapter its
        // config is read through.
        throw new UnsupportedOperationException("getConfigurationAdapter");
    }

    @Override
    public void setConfigurationAdapter(ConfigurationAdapter adapter) {
        throw new UnsupportedOperationException("setConfigurationAdapter");
    }

    @Override
    public ReconnectHandler getReconnectHandler() {
        // Both reconnect-handler accessors throw here, where BungeeCord gets or sets the handler
        // field it keeps.
        throw new UnsupportedOperationException("getReconnectHandler");
    }

    @Override
    public void setReconnectHandler(ReconnectHandler handler) {
        throw new UnsupportedOperationException("setReconnectHandler");
    }

    @Override
    public void registerChannel(String channel) {
        channels.add(channel);
    }

    @Override
    public void unregisterChannel(String channel) {
        channels.remove(channel);
    }

    @Override
    public Collection<String> getChannels() {
        return Set.copyOf(channels);
    }

    @Override
    public String getGameVersion() {
        // Throws here, unlike BungeeCord, which returns the range of Minecraft versions it
        // supports.
        throw new UnsupportedOperationException("getGameVersion");
    }

    @Override
    public int getProtocolVersion() {
        // Throws here, unlike BungeeCord, which returns its newest supported protocol number.
        throw new UnsupportedOperationException("getProtocolVersion");
    }

    @Override
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
        // Both overloads throw here, where BungeeCord builds a new server info for the given
        // address.
        throw new UnsupportedOperationException("constructServerInfo");
    }

    @Override
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
        throw new UnsupportedOperationException("constructServerInfo");
    }

    @Override
    public CommandSender getConsole() {
        return console;
    }

    @Override
    public File getPluginsFolder() {
        return pluginsFolder;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public int getOnlineCount() {
        return players.size();
    }

    @Override
    public void broadcast(String message) {
        console.sendMessage(message);
        players.values().forEach(player -> player.sendMessage(message));
    }

    @Override
    public void broadcast(BaseComponent... message) {
        console.sendMessage(message);
        players.values().forEach(player -> player.sendMessage(message));
    }

    @Override
    public void broadcast(BaseComponent message) {
        broadcast(new BaseComponent[]{message});
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return List.of();
    }

    @Override
    public ProxyConfig getConfig() {
        return config;
    }

    @Override
    public Collection<ProxiedPlayer> matchPlayer(String partialName) {
        // Throws here, unlike BungeeCord, which returns the online players whose names match or
        // start with the partial name.
        throw new UnsupportedOperationException("matchPlayer");
    }

    @Override
    public Title createTitle() {
        return Facade.of(Title.class, new TitleImpl());
    }

    @Override
    public Unsafe unsafe() {
        // Throws here, unlike BungeeCord, which returns its internal Unsafe object.
        throw new UnsupportedOperationException("unsafe");
    }

    /** The proxy's config.yml values the plugin and the served API read. */
    public static final class Config {
        public int getPlayerLimit() {
            return 100;
        }

        public boolean isLogCommands() {
            // Always false here, where BungeeCord reads log_commands from its config.yml.
            return false;
        }

        public Collection<String> getDisabledCommands() {
            return List.of();
        }
    }

    /** A title being built; sending prints it for the player. */
    public final class TitleImpl {
        private String title = "";
        private String subTitle = "";
        private int fadeIn;
        private int stay;
        private int fadeOut;

        public TitleImpl title(BaseComponent text) {
            title = Connections.plain(text);
            return this;
        }

        public TitleImpl title(BaseComponent... text) {
            title = Connections.plain(text);
            return this;
        }

        public TitleImpl subTitle(BaseComponent text) {
            subTitle = Connections.plain(text);
            return this;
        }

        public TitleImpl subTitle(BaseComponent... text) {
            subTitle = Connections.plain(text);
            return this;
        }

        public TitleImpl fadeIn(int ticks) {
            fadeIn = ticks;
            return this;
        }

        public TitleImpl stay(int ticks) {
            stay = ticks;
            return this;
        }

        public TitleImpl fadeOut(int ticks) {
            fadeOut = ticks;
            return this;
        }

        public TitleImpl send(ProxiedPlayer player) {
            print("title to " + player.getName() + ": " + title + " / " + subTitle
                    + " (" + fadeIn + "/" + stay + "/" + fadeOut + " ticks)");
            return this;
        }
    }
}
