// Stand-in for BungeeCord's connections: players, logins in progress, backend servers and the console.
package stubs.bungee;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.luckperms.api.util.Tristate;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import stubs.Facade;
import stubs.luckperms.StandInLuckPerms;

/**
 * The objects behind ProxiedPlayer, PendingConnection, Server, ServerInfo and the console sender.
 * Each holds only the members the plugin and the served API call; {@link Facade} serves the rest
 * of the interface as unsupported.
 */
final class Connections {
    private Connections() {
    }

    static String plain(BaseComponent... components) {
        return ChatColor.stripColor(BaseComponent.toLegacyText(components));
    }

    /** An online player; {@link #self} is the ProxiedPlayer handed to the plugin. */
    static final class Player {
        final ProxiedPlayer self = Facade.of(ProxiedPlayer.class, this);
        private final BungeeProxy proxy;
        private final String name;
        // Offline-mode id, as BungeeCord derives it without Mojang.
        private final UUID id;
        private final Set<String> permissions = ConcurrentHashMap.newKeySet();
        /**
         * Each player gets the loopback address and a random port from 50000 to 59999 here,
         * whereas BungeeCord reports the client's real socket address.
         */
        private final InetSocketAddress address = new InetSocketAddress("127.0.0.1", 50000 + (int) (Math.random() * 10000));
        private volatile Server server;
        private volatile boolean connected = true;

        Player(BungeeProxy proxy, String name) {
            this.proxy = proxy;
            this.name = name;
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        public String getName() {
            return name;
        }

        public UUID getUniqueId() {
            return id;
        }

        public boolean isConnected() {
            return connected;
        }

        public Server getServer() {
            return server;
        }

        public SocketAddress getSocketAddress() {
            return address;
        }

        public InetSocketAddress getAddress() {
            return address;
        }

        /**
         * The message is printed to the proxy's output with colour codes stripped, not sent to a
         * client as BungeeCord does.
         */
        public void sendMessage(String message) {
            proxy.print("to " + name + ": " + ChatColor.stripColor(message));
        }

        public void sendMessage(BaseComponent message) {
            sendMessage(new BaseComponent[]{message});
        }

        public void sendMessage(BaseComponent... message) {
            proxy.print("to " + name + ": " + plain(message));
        }

        /** With LuckPerms on the proxy its answer counts, as it does through PermissionCheckEvent. */
        public boolean hasPermission(String permission) {
            if (proxy.hasOtherPlugin("LuckPerms")) {
                Tristate answer = StandInLuckPerms.install().check(id, permission);
                if (answer != Tristate.UNDEFINED) {
                    return answer.asBoolean();
                }
            }
            return permissions.contains(permission);
        }

        void grant(String permission) {
            permissions.add(permission);
        }

        public void connect(ServerInfo target) {
            Server from = server;
            if (!connected || target == null) {
                return;
            }
            if (from != null && from.getInfo() == target) {
                sendMessage(ChatColor.RED + "You are already connected to this server!");
                return;
            }
            // The switch happens at once and only ServerSwitchEvent is fired, whereas BungeeCord
            // connects asynchronously and first fires ServerConnectEvent, which can cancel or
            // redirect the move, and then ServerConnectedEvent.
            server = Facade.of(Server.class, new ServerLink(target));
            proxy.getPluginManager().callEvent(new ServerSwitchEvent(self, from == null ? null : from.getInfo()));
        }

        public void disconnect(String reason) {
            // The reason is printed rather than sent to the client as a kick, and the player is
            // removed at once.
            proxy.print("kicked " + name + ": " + ChatColor.stripColor(reason));
            quit();
        }

        public void disconnect(BaseComponent reason) {
            disconnect(new BaseComponent[]{reason});
        }

        public void disconnect(BaseComponent... reason) {
            disconnect(BaseComponent.toLegacyText(reason));
        }

        /** The player leaves: PlayerDisconnectEvent while they are still online, then they are gone. */
        void quit() {
            synchronized (this) {
                if (!connected) {
                    return;
                }
                connected = false;
            }
            proxy.getPluginManager().callEvent(new PlayerDisconnectEvent(self));
            proxy.removePlayer(this);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A login before the player exists: what PreLoginEvent carries. */
    static final class Login {
        final PendingConnection self = Facade.of(PendingConnection.class, this);
        private final BungeeProxy proxy;
        private final String name;
        volatile boolean closed;

        Login(BungeeProxy proxy, String name) {
            this.proxy = proxy;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isConnected() {
            return !closed;
        }

        public void disconnect(BaseComponent reason) {
            disconnect(new BaseComponent[]{reason});
        }

        public void disconnect(BaseComponent... reason) {
            if (!closed) {
                closed = true;
                // The reason is printed, not sent to the connecting client as BungeeCord's kick
                // would be.
                proxy.print("kicked " + name + ": " + plain(reason));
            }
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** A player's connection to a backend server, the sender of that server's plugin messages. */
    static final class ServerLink {
        private final ServerInfo info;

        ServerLink(ServerInfo info) {
            this.info = info;
        }

        public ServerInfo getInfo() {
            return info;
        }

        public void sendData(String channel, byte[] data) {
            info.sendData(channel, data);
        }

        public boolean isConnected() {
            // This is always true here, whereas in BungeeCord it turns false once the backend
            // connection closes.
            return true;
        }

        @Override
        public String toString() {
            return "server " + info.getName();
        }
    }

    /** A backend server; plugin messages sent to it are printed (and handed to a joined backend). */
    static final class Backend {
        final ServerInfo self = Facade.of(ServerInfo.class, this);
        private final BungeeProxy proxy;
        private final String name;

        Backend(BungeeProxy proxy, String name) {
            this.proxy = proxy;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Collection<ProxiedPlayer> getPlayers() {
            List<ProxiedPlayer> on = new ArrayList<>();
            for (ProxiedPlayer player : proxy.getPlayers()) {
                Server server = player.getServer();
                if (server != null && server.getInfo() == self) {
                    on.add(player);
                }
            }
            return on;
        }

        public void sendData(String channel, byte[] data) {
            sendData(channel, data, true);
        }

        public boolean sendData(String channel, byte[] data, boolean queue) {
            // The message is always printed, handed on and reported as sent, even with no player
            // on that server; BungeeCord then returns false when queue is false, and otherwise
            // holds the message until a player joins.
            proxy.print("to server " + name + " on " + channel + ": " + utfFields(data));
            proxy.toBackend(name, channel, data);
            return true;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The UTF strings a plugin message is made of, and the count of any bytes left over. */
    static List<String> utfFields(byte[] data) {
        List<String> fields = new ArrayList<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        try {
            while (in.available() > 0) {
                in.mark(data.length);
                fields.add(in.readUTF());
            }
        } catch (IOException e) {
            try {
                in.reset();
                fields.add("<" + in.available() + " bytes>");
            } catch (IOException ignored) {
                // a ByteArrayInputStream always resets
            }
        }
        return fields;
    }

    /** The console: what it is sent goes to the proxy's log, as in BungeeCord. */
    static final class Console {
        final CommandSender self = Facade.of(CommandSender.class, this);
        private final BungeeProxy proxy;

        Console(BungeeProxy proxy) {
            this.proxy = proxy;
        }

        public String getName() {
            return "CONSOLE";
        }

        public void sendMessage(String message) {
            proxy.getLogger().info(message);
        }

        public void sendMessage(BaseComponent message) {
            sendMessage(BaseComponent.toLegacyText(message));
        }

        public void sendMessage(BaseComponent... message) {
            sendMessage(BaseComponent.toLegacyText(message));
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public Collection<String> getPermissions() {
            return List.of();
        }

        @Override
        public String toString() {
            return "CONSOLE";
        }
    }
}
