/*
 * Hands each joining player to the ListenerBridge, wrapped as a SpigotDSPlayer.
 */
package me.nordavio.discordsynthesis.spigot.listeners;

import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerJoinListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    /**
     * HIGHEST runs after the LOW handlers in RequiredLinkListeners, so handleJoin comes after
     * checkAuth has processed the same join.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        bridge.handleJoin(new SpigotDSPlayer(player));
    }
}
