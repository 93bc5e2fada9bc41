/*
 * Relays proxy chat to the shared listener bridge. Each allowed message is wrapped with its player
 * and handed to ListenerBridge.handleChat. A true return denies the event. The bridge is built
 * once per listener instance and reused for every event.
 */
package me.nordavio.discordsynthesis.velocity.listeners;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.PlayerChatEvent;
import com.velocitypowered.api.proxy.Player;

import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;
import me.nordavio.discordsynthesis.velocity.DiscordSynthesis;
import me.nordavio.discordsynthesis.velocity.VelocityDSPlayer;

public class PlayerChatListener {

    private final DiscordSynthesis plugin;
    private final ListenerBridge bridge;

    public PlayerChatListener(DiscordSynthesis plugin) {
        this.plugin = plugin;
        this.bridge = new ListenerBridge(plugin);
    }

    @Subscribe(order = PostOrder.EARLY)
    public void onPlayerChat(PlayerChatEvent event) {
        // A message already denied, such as a held player's, is not relayed.
        if (!event.getResult().isAllowed() || !bridge.shouldProcessChat()) return;

        Player player = event.getPlayer();
        String message = event.getMessage();

        VelocityDSPlayer dsPlayer = new VelocityDSPlayer(plugin, player);

        // When the bridge returns true the event is denied, so the message is not passed on to the
        // backend server; on false the result is left untouched.
        if (bridge.handleChat(dsPlayer, message)) {
            event.setResult(PlayerChatEvent.ChatResult.denied());
        }
    }
}
