/*
 * Reports a move between backend servers to the listener bridge, along with the names of the old
 * and new servers. ServerPostConnectEvent also fires on the first connection after login, when
 * there is no previous server; that case is left to the join listener.
 */
package me.nordavio.discordsynthesis.velocity.listeners;

import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.ServerPostConnectEvent;

import me.nordavio.discordsynthesis.core.listeners.ListenerBridge;
import me.nordavio.discordsynthesis.velocity.DiscordSynthesis;
import me.nordavio.discordsynthesis.velocity.VelocityDSPlayer;

public class PlayerSwitchListener {
    private final DiscordSynthesis main;
    private final ListenerBridge bridge;

    public PlayerSwitchListener(DiscordSynthesis main) {
        this.main = main;
        this.bridge = new ListenerBridge(main);
    }

    @Subscribe(order = PostOrder.LAST)
    public void onSwitch(ServerPostConnectEvent event) {
        if (event.getPreviousServer() == null) return; // Not a switch, but the initial login.
        // The current server is read with get() below, so a player who has none is skipped rather
        // than causing a failure.
        if (event.getPlayer().getCurrentServer().isEmpty()) return;

        VelocityDSPlayer player = new VelocityDSPlayer(main, event.getPlayer());
        String fromServer = event.getPreviousServer().getServerInfo().getName();
        String toServer = event.getPlayer().getCurrentServer().get().getServerInfo().getName();

        bridge.handleServerSwitch(player, fromServer, toServer);
    }
}
