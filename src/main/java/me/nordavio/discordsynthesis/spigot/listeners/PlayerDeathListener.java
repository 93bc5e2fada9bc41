/*
 * Forwards each player death and its death message to the ListenerBridge.
 */
package me.nordavio.discordsynthesis.spigot.listeners;

import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class PlayerDeathListener implements Listener {

    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerDeathListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    /**
     * With no priority given, this runs at the default NORMAL priority and sees the death message
     * as set by then.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // The player is looked up through the plugin by UUID instead of being wrapped directly as
        // the other listeners do.
        bridge.handleDeath(main.getPlayer(event.getEntity().getUniqueId()), event.getDeathMessage());
    }
}
