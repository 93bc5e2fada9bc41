/*
 * Relays chat messages to the ListenerBridge and cancels the in-game message when the bridge
 * reports that it handled it.
 */
package me.nordavio.discordsynthesis.spigot.listeners;

import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class PlayerChatListener implements Listener {

    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerChatListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(final AsyncPlayerChatEvent event) {
        // A message already cancelled, for example by RequiredLinkListeners at LOW priority for an
        // unauthorized player, is not relayed; HIGHEST runs after LOW.
        if (event.isCancelled())
            return;

        // The bridge is asked first, so no SpigotDSPlayer is built when it declines chat.
        if (!bridge.shouldProcessChat())
            return;

        Player player = event.getPlayer();

        SpigotDSPlayer dsPlayer = new SpigotDSPlayer(player);

        // A true result from handleChat cancels the event, so the message is not also broadcast in
        // game.
        if (bridge.handleChat(dsPlayer, event.getMessage())) {
            event.setCancelled(true);
        }
    }
}
