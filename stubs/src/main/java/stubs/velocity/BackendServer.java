// Stand-in for a backend server registered with Velocity (com.velocitypowered.api.proxy.server.RegisteredServer).
package stubs.velocity;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;
import com.velocitypowered.api.proxy.server.ServerInfo;

import java.net.InetSocketAddress;
import java.util.Collection;
import stubs.Printed;

/**
 * One instance per name, kept by the proxy, so identity holds. No real server stands behind it:
 * what it is sent is printed under "server name" (and handed to a joined backend).
 */
final class BackendServer implements RegisteredServer {
    private final VelocityProxy proxy;
    private final ServerInfo info;

    BackendServer(VelocityProxy proxy, String name, int port) {
        this.proxy = proxy;
        this.info = new ServerInfo(name, new InetSocketAddress("127.0.0.1", port));
    }

    @Override
    public ServerInfo getServerInfo() {
        return info;
    }

    @Override
    public Collection<Player> getPlayersConnected() {
        return proxy.getAllPlayers().stream()
                .filter(player -> player.getCurrentServer().map(connection -> connection.getServer() == this).orElse(false))
                .toList();
    }

    /**
     * Like the real proxy, a message needs a player's connection to carry it.
     */
    @Override
    public boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data) {
        if (getPlayersConnected().isEmpty()) {
            return false;
        }
        proxy.print("server " + info.getName(), "plugin message " + identifier.getId() + ": " + Printed.fields(data));
        proxy.toBackend(info.getName(), identifier, data);
        return true;
    }

    /**
     * A player's connection to this server.
     */
    record Connection(ProxyPlayer player, BackendServer server) implements ServerConnection {
        @Override
        public RegisteredServer getServer() {
            return server;
        }

        @Override
        public ServerInfo getServerInfo() {
            return server.info;
        }

        @Override
        public boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data) {
            return server.sendPluginMessage(identifier, data);
        }
    }
}
