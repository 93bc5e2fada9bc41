/*
 * Wraps a Velocity command source, or a known player name and UUID, behind the core's player
 * interface. Player data such as address, current backend server and connection is read only when
 * the held source is a Velocity Player; otherwise methods return empty strings or do nothing.
 * Placeholder filling replaces the server and UUID tokens itself and then, when the UUID is known
 * and PAPIProxyBridge is installed, passes the text to that bridge for the remaining placeholders.
 */
package me.nordavio.discordsynthesis.velocity;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.Player;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.nordavio.discordsynthesis.core.IDSPlayer;

import net.william278.papiproxybridge.api.PlaceholderAPI;

public class VelocityDSPlayer implements IDSPlayer {
    /**
     * Null for the offline constructor or an unmatched name; may also hold the console or another
     * non-player source.
     */
    private CommandSource player;
    private String name;
    private UUID uuid;
    private DiscordSynthesis plugin;

    /**
     * This is used for offline players. {@link #isOnline()} will always return false for this instance
     *
     * @param plugin  Plugin instance
     * @param name    Player's username
     * @param targetUUID Specifies the player's uuid, this is needed for some functionalities
     */
    public VelocityDSPlayer(DiscordSynthesis plugin, String name, UUID targetUUID) {
        this.plugin = plugin;
        this.name = name;
        this.uuid = targetUUID;
        this.player = null;
    }

    /**
     * Resolves the name against connected players only; if none matches, player and uuid stay
     * null, so the instance reports offline and getUniqueId returns an empty string.
     */
    public VelocityDSPlayer(DiscordSynthesis plugin, String name) {
        this.name = name;
        this.plugin = plugin;
        if (plugin.getServer().getPlayer(name).isPresent()) {
            this.player = plugin.getServer().getPlayer(name).get();
            this.uuid = ((Player) player).getUniqueId();
        }
    }

    public VelocityDSPlayer(DiscordSynthesis plugin, Player playerObject) {
        this.plugin = plugin;
        this.name = playerObject.getUsername();
        this.player = playerObject;
        this.uuid = playerObject.getUniqueId();
    }

    /**
     * For a non-player source such as the console, name and uuid stay null, so getName returns
     * null.
     */
    public VelocityDSPlayer(DiscordSynthesis plugin, CommandSource playerObject) {
        this.plugin = plugin;
        this.player = playerObject;

        if (isPlayer()) {
            this.uuid = ((Player) player).getUniqueId();
            this.name = ((Player) player).getUsername();
        }
    }

    @Override
    public void playMentionSound() {

    }

    @Override
    public String getPlayerIP() {
        if (isPlayer()) {
            return ((Player) player).getRemoteAddress().getAddress().getHostAddress();
        }
        return "";
    }

    @Override
    public String getUniqueId() {
        // Empty string instead of null when the UUID is unknown.
        return uuid != null ? uuid.toString() : "";
    }

    @Override
    public String getServerName() {
        if (!isPlayer()) return "";
        // Empty when the player is on the proxy but not connected to any backend server.
        if (((Player) player).getCurrentServer().isEmpty()) return "";

        return ((Player) player).getCurrentServer().get().getServer().getServerInfo().getName();
    }

    @Override
    public CompletableFuture<String> setPlaceholders(String text) {
        // Example: for a player on backend lobby, "Hi %server%" becomes "Hi lobby"; with no UUID,
        // %uuid% becomes an empty string and the bridge is skipped.
        String parsed = text.replace("%server%", getServerName()).replace("%uuid%", uuid != null ? uuid.toString() : "");
        if (uuid == null) return CompletableFuture.completedFuture(parsed);
        // Check if PAPIProxyBridge is available
        if (plugin.getServer().getPluginManager().getPlugin("papiproxybridge").isEmpty())
            return CompletableFuture.completedFuture(parsed);
        // The bridge resolves the rest for this UUID; the returned future completes when it
        // answers.
        return PlaceholderAPI.createInstance().formatPlaceholders(parsed, uuid);
    }

    @Override
    public boolean isOnline() {
        // True for any held source, including the console, not only for players.
        return player != null;
    }

    @Override
    public boolean isPlayer() {
        return player instanceof Player;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void connect(String serverName) {
        if (isPlayer()) {
            Player player = ((Player) this.player);
            // An unregistered server name does nothing, and the result of the connection request
            // is not awaited.
            plugin.getServer().getServer(serverName).ifPresent(server -> {
                player.createConnectionRequest(server).connect();
            });
        }
    }
}
