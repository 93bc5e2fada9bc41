/*
 * Wraps a Bukkit command sender, an online player or an offline player behind the core's player
 * interface. The sender field stays null for an offline wrap or an unknown name, and isOnline
 * reports exactly that. The uuid is set for online players and for offline wraps alike.
 */
package me.nordavio.discordsynthesis.spigot;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import me.clip.placeholderapi.PlaceholderAPI;
import me.nordavio.discordsynthesis.core.IDSPlayer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpigotDSPlayer implements IDSPlayer {

    private CommandSender player;
    private String name;
    private UUID uuid;
    public SpigotDSPlayer(String name){
        this.name = name;
        // An unknown or offline name leaves both player and uuid null, so getUniqueId returns an
        // empty string.
        this.player = Bukkit.getPlayer(name);
        if (isPlayer()) this.uuid = ((Player) this.player).getUniqueId();
    }

    public SpigotDSPlayer(CommandSender player){
        this.name = player.getName();
        this.player = player;
        if (isPlayer()) this.uuid = ((Player) this.player).getUniqueId();
    }

    /**
     * An online player is wrapped as a sender; this overload settles calls that would match both
     * the sender and the offline constructor.
     */
    public SpigotDSPlayer(Player player){
        this((CommandSender) player);
    }

    public SpigotDSPlayer(OfflinePlayer player){
        this.name = player.getName();
        // No sender is stored, so this wrap reports itself offline and not a player even if that
        // player is connected.
        this.uuid = player.getUniqueId();
    }

    /**
     * Plays the sound at the player's own location, and the cast needs a wrapped online Player.
     */
    @Override
    public void playMentionSound() {
        ((Player) player).playSound(((Player) player).getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 15, 1);
    }

    @Override
    public void connect(String server) {

    }

    @Override
    public String getUniqueId() {
        return uuid != null ? uuid.toString() : "";
    }

    @Override
    public String getServerName() {
        return "";
    }

    @Override
    public CompletableFuture<String> setPlaceholders(String text) {
        if (isPlayer()){
            // The IP placeholder is filled first, so it works without PlaceholderAPI installed.
            text = text.replace("%player_ip%", getPlayerIP());
        }
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) {
            return CompletableFuture.completedFuture(text);
        }

        // Without a sender, the placeholder lookup goes through the offline player found by name.
        if (player == null) {
            return CompletableFuture.completedFuture(PlaceholderAPI.setPlaceholders(Bukkit.getOfflinePlayer(name), text));
        }

        return CompletableFuture.completedFuture(PlaceholderAPI.setPlaceholders(((Player) player), text));
    }

    @Override
    public String getPlayerIP() {
        if (isPlayer()){
            return ((Player) player).getAddress().getAddress().getHostAddress();
        }
        return "";
    }

    @Override
    public boolean isOnline() {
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


}
