/*
 * Reports a player's arrival on the network to the listener bridge once, on the first backend
 * connection after login. ServerConnectedEvent fires on every backend connection, so later
 * connections are filtered out.
 */
package me.nordavio.discordsynthesis.velocity.listeners;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.ServerConnectedEvent;

import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;
import me.nordavio.discordsynthesis.velocity.DiscordSynthesis;
import me.nordavio.discordsynthesis.velocity.VelocityDSPlayer;

public class PlayerJoinListener {
    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerJoinListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    /**
     * LAST lets every other subscriber handle the connection before the join is reported.
     */
    @Subscribe(order = PostOrder.LAST)
    public void onJoin(ServerConnectedEvent event) {
        if (event.getPreviousServer().isPresent()) return; // This is a server switch, not a network join.

        VelocityDSPlayer player = new VelocityDSPlayer(main, event.getPlayer());
        bridge.handleJoin(player);
    }
}
