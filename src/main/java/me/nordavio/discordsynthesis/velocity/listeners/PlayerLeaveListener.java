/*
 * Reports every proxy disconnect to the listener bridge, wrapping the departing player for it. No
 * check is made on the cause of the disconnect or on the player's login status, so every
 * DisconnectEvent reaches the bridge.
 */
package me.nordavio.discordsynthesis.velocity.listeners;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.connection.DisconnectEvent;

import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;
import me.nordavio.discordsynthesis.velocity.DiscordSynthesis;
import me.nordavio.discordsynthesis.velocity.VelocityDSPlayer;

public class PlayerLeaveListener {
    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerLeaveListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    @Subscribe(order = PostOrder.LAST)
    public void onLeave(DisconnectEvent event) {
        VelocityDSPlayer player = new VelocityDSPlayer(main, event.getPlayer());
        bridge.handleLeave(player);
    }
}
