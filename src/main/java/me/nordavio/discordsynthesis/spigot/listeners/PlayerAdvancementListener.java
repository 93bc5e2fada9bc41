/*
 * Forwards completed advancements, minus recipe unlocks, to the ListenerBridge as a SpigotDSPlayer
 * and the advancement key.
 */
package me.nordavio.discordsynthesis.spigot.listeners;

import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;

public class PlayerAdvancementListener implements Listener {

    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerAdvancementListener(DiscordSynthesis main) {
        this.main = main;
        // Each listener builds its own ListenerBridge from the plugin.
        this.bridge = new ListenerBridge(main);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onAdvancement(final PlayerAdvancementDoneEvent event) {
        // Recipe unlocks fire this event too; any key path containing "recipes", such as
        // "recipes/misc/stick", is dropped, while "story/mine_stone" passes through.
        if (event.getAdvancement().getKey().getKey().contains("recipes"))
            return;

        Player player = event.getPlayer();

        bridge.handleAdvancement(new SpigotDSPlayer(player), event.getAdvancement().getKey().getKey());
    }
}
