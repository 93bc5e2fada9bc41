// Stand-in for a player connected to Velocity (com.velocitypowered.api.proxy.Player).
package stubs.velocity;

import com.velocitypowered.api.permission.Tristate;
import com.velocitypowered.api.proxy.ConnectionRequestBuilder;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ServerConnection;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import stubs.Printed;

/**
 * An offline-mode player: the UUID comes from the name, as on a proxy without online mode. What
 * the player is sent is printed under their name.
 */
final class ProxyPlayer implements Player {
    private final VelocityProxy proxy;
    private final String username;
    private final UUID uuid;
    private final InetSocketAddress address;
    /**
     * Nodes given with typed perm lines; used while LuckPerms is absent.
     */
    final Set<String> permissions = ConcurrentHashMap.newKeySet();
    volatile BackendServer.Connection connection;

    ProxyPlayer(VelocityProxy proxy, String username, int port) {
        this.proxy = proxy;
        this.username = username;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + username).getBytes(StandardCharsets.UTF_8));
        this.address = new InetSocketAddress("127.0.0.1", port);
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        return address;
    }

    @Override
    public Optional<ServerConnection> getCurrentServer() {
        return Optional.ofNullable(connection);
    }

    @Override
    public ConnectionRequestBuilder createConnectionRequest(RegisteredServer server) {
        // In this stub the future is already complete when returned, because the switch and its
        // events run on the calling thread; on Velocity the connection is made over the network
        // and the future completes later.
        return () -> CompletableFuture.completedFuture(proxy.connect(this, (BackendServer) server));
    }

    @Override
    public void disconnect(Component reason) {
        proxy.print(username, "disconnected: " + VelocityProxy.text(reason));
        proxy.leave(this);
    }

    @Override
    public void sendMessage(Component message) {
        proxy.print(username, VelocityProxy.text(message));
    }

    @Override
    public void showTitle(Title title) {
        proxy.print(username, "title: " + VelocityProxy.text(title.title()) + " / " + VelocityProxy.text(title.subtitle()));
    }

    @Override
    public Tristate getPermissionValue(String permission) {
        return proxy.permissionValue(this, permission);
    }

    /**
     * A message to the player's client.
     */
    @Override
    public boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data) {
        proxy.print(username, "plugin message " + identifier.getId() + ": " + Printed.fields(data));
        return true;
    }
}
