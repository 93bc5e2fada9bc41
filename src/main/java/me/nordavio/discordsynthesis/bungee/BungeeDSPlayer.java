/*
 * Adapts a proxy CommandSender, or just a name and UUID, to the platform-neutral player interface.
 * Three constructors cover an online lookup by name, an existing sender, and an offline name/UUID
 * record with no sender. Most methods work only when the sender is a ProxiedPlayer and return
 * empty values otherwise. Placeholder filling substitutes %server% first and then delegates to
 * PAPIProxyBridge when it is installed and a UUID is known.
 */
package me.nordavio.discordsynthesis.bungee;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.nordavio.discordsynthesis.core.IDSPlayer;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.william278.papiproxybridge.api.PlaceholderAPI;

public class BungeeDSPlayer implements IDSPlayer {

    private String name;
    private UUID uuid;
    private CommandSender player;

    public BungeeDSPlayer(String name) {
        this.name = name;
        // The UUID is set only if a player with this name is online at construction. Otherwise the
        // id stays unknown and getUniqueId returns "".
        player = ProxyServer.getInstance().getPlayer(name);
        if (player != null) {
            uuid = ((ProxiedPlayer) player).getUniqueId();
        }
    }

    public BungeeDSPlayer(CommandSender player) {
        this.player = player;
        this.name = player.getName();
        // A console sender has no UUID, so uuid stays null and isPlayer is false.
        if (this.player != null && this.player instanceof ProxiedPlayer) {
            this.uuid = ((ProxiedPlayer) this.player).getUniqueId();
        }
    }

    public BungeeDSPlayer(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
        this.player = null;
    }

    @Override
    public String getPlayerIP() {
        if (isPlayer())
            return ((ProxiedPlayer) player).getSocketAddress().toString();
        return "";
    }

    @Override
    public CompletableFuture<String> setPlaceholders(String text) {
        // %server% is replaced even for non-players, where it becomes "".
        String replaced = text.replace("%server%", getServerName());
        if (uuid == null)
            return CompletableFuture.completedFuture(replaced);
        // Without the bridge plugin, only %server% is replaced and the future is already complete.
        if (ProxyServer.getInstance().getPluginManager().getPlugin("PAPIProxyBridge") == null)
            return CompletableFuture.completedFuture(replaced);

        return PlaceholderAPI.createInstance().formatPlaceholders(replaced, this.uuid);
    }

    @Override
    public String getServerName() {
        // A non-player has no server, nor has a player during PostLoginEvent, where the authorization DM is built.
        if (!isPlayer()) return "";
        ProxiedPlayer p = (ProxiedPlayer) player;
        return p.getServer() == null ? "" : p.getServer().getInfo().getName();
    }

    /**
     * Requires a sender. A player built from just a name and UUID has none, and this call would
     * throw.
     */
    public void sendMessage(TextComponent component) {
        player.sendMessage(component);
    }

    @Override
    public boolean isOnline() {
        // True for any captured sender, the console included. It reflects whether a sender was
        // found at construction, not a live connection check.
        return player != null;
    }

    @Override
    public void playMentionSound() {
        // since there's no sound on bungee, we'll just do nothing.
    }

    @Override
    public String getUniqueId() {
        // Returns "" when the UUID is unknown. BungeeChatComponent.send parses this only after
        // isPlayer is true, and in that case a UUID was always set.
        return uuid != null ? uuid.toString() : "";
    }

    @Override
    public boolean isPlayer() {
        return player instanceof ProxiedPlayer;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void connect(String serverName) {
        if (isPlayer())
            ((ProxiedPlayer) player).connect(ProxyServer.getInstance().getServerInfo(serverName));
    }
}
