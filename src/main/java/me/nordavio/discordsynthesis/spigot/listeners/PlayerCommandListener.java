/*
 * Passes each typed command, including its leading slash and arguments, to the ListenerBridge.
 */
package me.nordavio.discordsynthesis.spigot.listeners;

import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class PlayerCommandListener implements Listener {

    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerCommandListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommandChat(final PlayerCommandPreprocessEvent event) {
        // Commands cancelled earlier, such as those blocked by RequiredLinkListeners at LOW
        // priority, are skipped because HIGHEST runs after LOW.
        if (event.isCancelled()) return;
        Player player = event.getPlayer();

        // Unlike the chat listener, nothing here cancels the event, so the command always goes on
        // to run.
        bridge.handleCommand(new SpigotDSPlayer(player), event.getMessage());
    }
}
