// Stand-in for the Velocity proxy itself (com.velocitypowered.api.proxy.ProxyServer), with typed lines.
package stubs.velocity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Guice;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.connection.DisconnectEvent;
import com.velocitypowered.api.event.connection.PluginMessageEvent;
import com.velocitypowered.api.event.connection.PostLoginEvent;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.event.player.ServerConnectedEvent;
import com.velocitypowered.api.event.player.ServerPostConnectEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.permission.Tristate;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ConnectionRequestBuilder;
import com.velocitypowered.api.proxy.ConsoleCommandSource;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.config.ProxyConfig;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.api.util.ProxyVersion;

import de.myzelyam.api.vanish.VelocityPlayerHideEvent;
import de.myzelyam.api.vanish.VelocityPlayerShowEvent;
import de.myzelyam.api.vanish.VelocityVanishAPI;

import stubs.PluginLoader;
import stubs.Printed;
import stubs.Start;
import stubs.luckperms.StandInLuckPerms;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

/**
 * A plain proxy that does the host's part and no more: it loads plugins/DiscordSynthesis.jar by
 * its velocity-plugin.json, fires the events real players would cause, and prints what players,
 * the console and backend servers are sent, one line each, as "[recipient] text". Backend
 * servers are named in join and switch lines and kept from then on.
 */
public final class VelocityProxy implements ProxyServer, Start.Host {
    private final Path folder;
    private final EventBus events = new EventBus();
    private final Tasks tasks = new Tasks();
    private final Commands commands = new Commands(events, tasks);
    private final Map<String, ProxyPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, BackendServer> servers = new ConcurrentHashMap<>();
    private final Set<ChannelIdentifier> channels = ConcurrentHashMap.newKeySet();
    /**
     * Lowercase ids of the other plugins present, named before start.
     */
    private final Set<String> plugins = ConcurrentHashMap.newKeySet();
    private final AtomicInteger ports = new AtomicInteger(50000);
    private final Printed printed = new Printed("");
    private final ConsoleCommandSource console = new Console();
    /**
     * Console lines also go to log4j's root logger, which carries the console on the real proxy
     * and where the plugin hangs its console appender.
     */
    private final Logger log;
    /**
     * Set when LuckPerms is present; it then answers every player's permission checks, as the
     * real LuckPerms does on Velocity.
     */
    private StandInLuckPerms luckPerms;
    private URLClassLoader loader;
    private Object plugin;
    private String pluginId;
    private PluginContainer container;
    private volatile boolean running;
    private volatile BackendLink backendLink;

    /** Where plugin messages to servers also go, for a host that joins real backends to this proxy. */
    public interface BackendLink {
        void send(String server, String channel, byte[] data);
    }

    public VelocityProxy(Path folder) {
        this.folder = folder;
        ConfigurationBuilder<BuiltConfiguration> config = ConfigurationBuilderFactory.newConfigurationBuilder();
        // The root logger is built with no appender in this stub, so log4j output reaches only
        // appenders a plugin adds; Velocity configures its own console and file appenders.
        Configurator.reconfigure(config.add(config.newRootLogger(Level.INFO)).build(false));
        this.log = LogManager.getLogger("Velocity");
    }

    /**
     * Loads the plugin, builds its main class through Guice as Velocity does, registers it as a
     * listener and fires ProxyInitializeEvent.
     */
    public void start() throws Exception {
        Path list = folder.resolve("plugins.txt");
        if (Files.exists(list)) {
            Files.readAllLines(list).stream().map(String::strip).filter(id -> !id.isEmpty())
                    .forEach(id -> plugins.add(id.toLowerCase(Locale.ROOT)));
        }
        if (plugins.contains("luckperms")) {
            luckPerms = StandInLuckPerms.install();
        }
        loader = new PluginLoader(folder.resolve("plugins/DiscordSynthesis.jar"), getClass().getClassLoader());
        JsonObject description;
        try (Reader in = new InputStreamReader(loader.findResource("velocity-plugin.json").openStream(), StandardCharsets.UTF_8)) {
            description = JsonParser.parseReader(in).getAsJsonObject();
        }
        pluginId = description.get("id").getAsString();
        String version = description.get("version").getAsString();
        // The container's description answers only the version in this stub; on Velocity it also
        // carries the id, name, authors and other fields of velocity-plugin.json.
        container = () -> () -> Optional.of(version);
        Path dataDirectory = Files.createDirectories(folder.resolve("plugins").resolve(pluginId));
        Class<?> main = loader.loadClass(description.get("main").getAsString());
        // Only ProxyServer and the @DataDirectory path are bound in this stub; Velocity also binds
        // the plugin's Logger, its PluginContainer and the proxy's managers, so a main class that
        // injects those fails here.
        plugin = Guice.createInjector(binder -> {
            binder.bind(ProxyServer.class).toInstance(this);
            binder.bind(Path.class).annotatedWith(DataDirectory.class).toInstance(dataDirectory);
        }).getInstance(main);
        events.register(plugin, plugin);
        running = true;
        events.fire(new ProxyInitializeEvent());
        print("proxy", "started with " + pluginId + " " + version + (plugins.isEmpty() ? "" : " and " + plugins));
    }

    /**
     * Disconnects the players, fires ProxyShutdownEvent and drops the plugin, as the real proxy
     * does on stop.
     */
    public void stop() throws IOException {
        if (!running) {
            return;
        }
        running = false;
        players.values().forEach(player -> player.disconnect(Component.text("Proxy shutting down.")));
        events.fire(new ProxyShutdownEvent());
        tasks.shutdown();
        loader.close();
        print("proxy", "stopped");
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Runs one typed line; what it causes is printed.
     */
    public void handleLine(String line) {
        String[] verb = line.strip().split("\\s+", 2);
        String rest = verb.length > 1 ? verb[1] : "";
        String[] words = rest.split("\\s+", 2);
        String tail = words.length > 1 ? words[1] : "";
        try {
            switch (verb[0]) {
                case "plugin" -> {
                    if (running) {
                        print("proxy", "plugins are named before start");
                    } else {
                        plugins.add(rest.toLowerCase(Locale.ROOT));
                    }
                }
                case "join" -> join(words[0], tail.isEmpty() ? "lobby" : tail);
                case "switch" -> connect(player(words[0]), server(tail));
                case "chat" -> chat(player(words[0]), tail);
                case "cmd" -> command(player(words[0]), tail.startsWith("/") ? tail.substring(1) : tail);
                case "quit" -> leave(player(words[0]));
                case "console" -> {
                    if (!commands.executeAsync(console, rest).join()) {
                        console.sendMessage(Component.text("This command does not exist."));
                    }
                }
                case "perm" -> {
                    ProxyPlayer player = player(words[0]);
                    if (luckPerms != null) {
                        luckPerms.addNode(player.getUniqueId(), tail);
                    } else {
                        player.permissions.add(tail);
                    }
                    print("proxy", player.getUsername() + " has " + tail);
                }
                case "vanish", "unvanish" -> vanish(player(words[0]), verb[0].equals("vanish"));
                case "stop" -> stop();
                default -> print("proxy", "lines: plugin <id>, join <player> [server], switch <player> <server>, "
                        + "chat <player> <text>, cmd <player> /<command>, quit <player>, console <command>, "
                        + "perm <player> <node>, vanish|unvanish <player>, stop");
            }
        } catch (Exception e) {
            print("proxy", line + ": " + e);
        }
    }

    private ProxyPlayer player(String name) {
        ProxyPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private BackendServer server(String name) {
        // In this stub a server is registered on first use by any line that names it; on Velocity
        // servers come from velocity.toml or registerServer, and an unknown name gives no server.
        return servers.computeIfAbsent(name, key -> new BackendServer(this, key, 25565 + servers.size()));
    }

    /**
     * The player is listed before PostLoginEvent, as on the real proxy; one kicked by a listener
     * goes to no server.
     */
    private void join(String name, String serverName) {
        if (players.containsKey(name.toLowerCase(Locale.ROOT))) {
            throw new IllegalArgumentException(name + " is already online");
        }
        ProxyPlayer player = new ProxyPlayer(this, name, ports.incrementAndGet());
        players.put(name.toLowerCase(Locale.ROOT), player);
        // This stub fires no LoginEvent before PostLoginEvent and no
        // PlayerChooseInitialServerEvent after it; the first server comes from the line, not from
        // the proxy's try list.
        events.fire(new PostLoginEvent(player));
        if (players.get(name.toLowerCase(Locale.ROOT)) == player) {
            connect(player, server(serverName));
        }
    }

    /**
     * ServerConnectedEvent still sees the old connection; ServerPostConnectEvent sees the new one.
     */
    ConnectionRequestBuilder.Result connect(ProxyPlayer player, BackendServer server) {
        BackendServer previous = player.connection == null ? null : player.connection.server();
        if (previous == server) {
            // In this stub the plain connect request already tells the player; on Velocity only
            // connectWithIndication sends this message, and connect just reports the
            // already-connected status.
            player.sendMessage(Component.text("You are already connected to this server!"));
            return () -> false;
        }
        // No ServerPreConnectEvent is fired in this stub, so listeners cannot deny or redirect the
        // switch as they can on Velocity.
        events.fire(new ServerConnectedEvent(player, server, previous));
        player.connection = new BackendServer.Connection(player, server);
        events.fire(new ServerPostConnectEvent(player, previous));
        return () -> true;
    }

    /**
     * An allowed chat message goes on to the player's backend server.
     */
    private void chat(ProxyPlayer player, String message) {
        if (events.fire(new PlayerChatEvent(player, message)).getResult().isAllowed()) {
            // The player's original text is printed even when a listener set a replacement message
            // in the ChatResult; on Velocity the replacement is what the backend receives.
            print(serverName(player), "chat from " + player.getUsername() + ": " + message);
        }
    }

    /**
     * A command the proxy does not know goes on to the player's backend server.
     */
    private void command(ProxyPlayer player, String command) {
        if (!commands.executeAsync(player, command).join()) {
            print(serverName(player), "command from " + player.getUsername() + ": /" + command);
        }
    }

    private String serverName(ProxyPlayer player) {
        return "server " + player.getCurrentServer().map(connection -> connection.getServerInfo().getName()).orElse("-");
    }

    /**
     * Runs once per player, whether they quit or were disconnected.
     */
    void leave(ProxyPlayer player) {
        if (players.remove(player.getUsername().toLowerCase(Locale.ROOT), player)) {
            events.fire(new DisconnectEvent(player));
            player.connection = null;
        }
    }

    private void vanish(ProxyPlayer player, boolean hide) {
        if (!plugins.contains("premiumvanish")) {
            throw new IllegalStateException("PremiumVanish is not present");
        }
        if (hide ? VelocityVanishAPI.hidePlayer(player) : VelocityVanishAPI.showPlayer(player)) {
            events.fire(hide ? new VelocityPlayerHideEvent(player) : new VelocityPlayerShowEvent(player));
        }
    }

    /**
     * A plugin message a backend server sends through a player's connection. On a registered
     * channel listeners see it first, and it reaches the player only while its result stays
     * forward(); on any other channel it goes straight to the player, as on the real proxy.
     */
    public void messageFromBackend(String playerName, ChannelIdentifier identifier, byte[] data) {
        ProxyPlayer player = players.get(playerName.toLowerCase(Locale.ROOT));
        if (player == null || player.connection == null) {
            print("proxy", "from a server through " + playerName + " on " + identifier.getId() + ", dropped (not connected): " + Printed.fields(data));
            return;
        }
        print("proxy", "from " + serverName(player) + " on " + identifier.getId() + ": " + Printed.fields(data));
        if (!channels.contains(identifier)
                || events.fire(new PluginMessageEvent(player.connection, player, identifier, data)).getResult().isAllowed()) {
            player.sendPluginMessage(identifier, data);
        }
    }

    public void setBackendLink(BackendLink link) {
        backendLink = link;
    }

    void toBackend(String server, ChannelIdentifier identifier, byte[] data) {
        BackendLink link = backendLink;
        if (link != null) {
            link.send(server, identifier.getId(), data);
        }
    }

    Tristate permissionValue(ProxyPlayer player, String permission) {
        if (luckPerms != null) {
            return Tristate.valueOf(luckPerms.check(player.getUniqueId(), permission).name());
        }
        return player.permissions.contains(permission) ? Tristate.TRUE : Tristate.UNDEFINED;
    }

    /**
     * Plain text of a component, followed by the click and hover targets found in it.
     */
    static String text(Component component) {
        StringBuilder out = new StringBuilder(PlainTextComponentSerializer.plainText().serialize(component));
        targets(component, out);
        return out.toString();
    }

    private static void targets(Component component, StringBuilder out) {
        if (component.clickEvent() != null) {
            out.append(" [click ").append(component.clickEvent().action()).append(' ')
                    .append(component.clickEvent().value()).append(']');
        }
        if (component.hoverEvent() != null && component.hoverEvent().value() instanceof Component hover) {
            out.append(" [hover ").append(PlainTextComponentSerializer.plainText().serialize(hover).replace("\n", " / ")).append(']');
        }
        component.children().forEach(child -> targets(child, out));
    }

    void print(String recipient, String text) {
        for (String line : text.split("\n")) {
            printed.add("[" + recipient + "] " + line);
        }
    }

    public List<String> printed() {
        return printed.lines();
    }

    /**
     * The first printed line (old or new) containing the fragment, or null on timeout.
     */
    public String awaitPrinted(String fragment, long timeoutMillis) throws InterruptedException {
        return printed.await(fragment, timeoutMillis);
    }

    @Override
    public Optional<Player> getPlayer(String username) {
        return Optional.ofNullable(players.get(username.toLowerCase(Locale.ROOT)));
    }

    @Override
    public Optional<Player> getPlayer(UUID uuid) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(uuid)).map(Player.class::cast).findFirst();
    }

    @Override
    public Collection<Player> getAllPlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public int getPlayerCount() {
        return players.size();
    }

    @Override
    public Optional<RegisteredServer> getServer(String name) {
        return Optional.ofNullable(servers.get(name));
    }

    @Override
    public Collection<RegisteredServer> getAllServers() {
        return List.copyOf(servers.values());
    }

    @Override
    public ConsoleCommandSource getConsoleCommandSource() {
        return console;
    }

    @Override
    public PluginManager getPluginManager() {
        return new PluginManager() {
            @Override
            public Optional<PluginContainer> getPlugin(String id) {
                if (id.equals(pluginId)) {
                    return Optional.of(container);
                }
                return plugins.contains(id) ? Optional.of(() -> Optional::empty) : Optional.empty();
            }

            @Override
            public Optional<PluginContainer> fromInstance(Object instance) {
                return instance == plugin ? Optional.of(container) : Optional.empty();
            }
        };
    }

    @Override
    public EventManager getEventManager() {
        return events;
    }

    @Override
    public CommandManager getCommandManager() {
        return commands;
    }

    @Override
    public Scheduler getScheduler() {
        return tasks;
    }

    @Override
    public ChannelRegistrar getChannelRegistrar() {
        return new ChannelRegistrar() {
            @Override
            public void register(ChannelIdentifier... identifiers) {
                channels.addAll(List.of(identifiers));
            }

            @Override
            public void unregister(ChannelIdentifier... identifiers) {
                channels.removeAll(List.of(identifiers));
            }
        };
    }

    @Override
    public ProxyConfig getConfiguration() {
        // This stub's configuration answers a single fixed value; Velocity's is read from
        // velocity.toml.
        return () -> 500;
    }

    @Override
    public ProxyVersion getVersion() {
        return new ProxyVersion("Velocity", "stubs", "3.4.0-stand-in");
    }

    /**
     * As an audience the proxy reaches every player and the console.
     */
    @Override
    public void sendMessage(Component message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
    }

    /**
     * The console has every permission.
     */
    private final class Console implements ConsoleCommandSource {
        @Override
        public Tristate getPermissionValue(String permission) {
            return Tristate.TRUE;
        }

        @Override
        public void sendMessage(Component message) {
            String text = text(message);
            print("console", text);
            log.info(text);
        }
    }
}
