/*
 * Relays player chat and commands from the proxy to the shared listener bridge. For each player
 * who is not vanished, it wraps the player on the event thread and hands the message over on an
 * async task: lines starting with "/" go to the command handler and all others go to the chat
 * handler.
 */
package me.nordavio.discordsynthesis.bungee.listeners;

import me.nordavio.discordsynthesis.bungee.BungeeDSPlayer;
import me.nordavio.discordsynthesis.bungee.DiscordSynthesis;
import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

public class PlayerChatListener implements Listener {

    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerChatListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onMessageCreated(ChatEvent event) {
        // This runs at the highest priority, after handlers with lower values such as the
        // priority-5 chat check in RequiredLinkListeners, so a message that check cancelled never
        // reaches the bridge.
        if (event.isCancelled()) return;
        if (event.getSender() instanceof ProxiedPlayer p) {
            BungeeDSPlayer player = new BungeeDSPlayer(p);
            if (main.isVanished(p)) return;

            main.scheduleAsyncTask(() -> {
                String message = event.getMessage();
                if (message.startsWith("/")) {
                    bridge.handleCommand(player, message);
                } else {
                    if (bridge.handleChat(player, message)) {

                    }
                }
            });
        }
    }
}
