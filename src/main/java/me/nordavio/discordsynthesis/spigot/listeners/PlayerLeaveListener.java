/*
 * Hands each quitting player to the ListenerBridge, wrapped as a SpigotDSPlayer.
 */
package me.nordavio.discordsynthesis.spigot.listeners;

import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerLeaveListener implements Listener {

    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerLeaveListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    /**
     * A fresh SpigotDSPlayer is built from the event's Player; this class keeps nothing between
     * join and leave.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerLeave(final PlayerQuitEvent event) {
        Player player = event.getPlayer();
        bridge.handleLeave(new SpigotDSPlayer(player));
    }
}
