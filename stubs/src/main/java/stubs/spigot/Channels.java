// Stand-in for the Spigot server's plugin channels (org.bukkit.plugin.messaging.Messenger, implemented by the host).
package stubs.spigot;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.plugin.messaging.PluginMessageListenerRegistration;

import stubs.Printed;

/**
 * Which plugin may send on which channel, and who listens. Sending on a channel the plugin has not
 * registered is refused, as Bukkit does; what is sent is printed under the player's connection.
 */
public final class Channels implements Messenger {
    private final SpigotServer server;
    private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();
    private final List<PluginMessageListenerRegistration> incoming = new CopyOnWriteArrayList<>();
    private volatile ProxyLink proxyLink;

    /** Where plugin messages sent through a player also go, for a host that joins a proxy to this server. */
    public interface ProxyLink {
        void send(Player player, String channel, byte[] data);
    }

    Channels(SpigotServer server) {
        this.server = server;
    }

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.computeIfAbsent(plugin, p -> ConcurrentHashMap.newKeySet()).add(valid(channel));
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin, String channel) {
        Set<String> own = outgoing.get(plugin);
        if (own != null) {
            own.remove(channel);
        }
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.remove(plugin);
    }

    @Override
    public PluginMessageListenerRegistration registerIncomingPluginChannel(Plugin plugin, String channel,
            PluginMessageListener listener) {
        PluginMessageListenerRegistration registration = new PluginMessageListenerRegistration(plugin, valid(channel), listener);
        // Registering the same plugin, channel and listener twice adds a second entry here, where
        // Bukkit throws.
        incoming.add(registration);
        return registration;
    }

    @Override
    public void unregisterIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.removeIf(r -> r.getPlugin() == plugin && r.getChannel().equals(channel) && r.getListener() == listener);
    }

    @Override
    public void unregisterIncomingPluginChannel(Plugin plugin) {
        incoming.removeIf(r -> r.getPlugin() == plugin);
    }

    void send(Plugin source, Player player, String channel, byte[] message) {
        if (!outgoing.getOrDefault(source, Set.of()).contains(channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " tried to send on unregistered channel " + channel);
        }
        server.print(player.getName(), "plugin message " + channel + ": " + Printed.fields(message));
        ProxyLink link = proxyLink;
        if (link != null) {
            link.send(player, channel, message);
        }
    }

    public void setProxyLink(ProxyLink link) {
        proxyLink = link;
    }

    /** Bytes arriving through a player's connection (from a proxy) reach the channel's listeners. */
    public void receive(String channel, Player player, byte[] message) {
        server.print(player.getName(), "plugin message received " + channel + ": " + Printed.fields(message));
        for (PluginMessageListenerRegistration r : incoming) {
            if (r.getChannel().equals(channel)) {
                r.getListener().onPluginMessageReceived(channel, player, message);
            }
        }
    }

    private static String valid(String channel) {
        if (!channel.contains(":") || !channel.equals(channel.toLowerCase())) {
            throw new IllegalArgumentException("Channel must be namespaced and lower case: " + channel);
        }
        return channel;
    }

}
