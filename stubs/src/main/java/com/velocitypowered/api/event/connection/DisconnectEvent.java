// Stand-in for Velocity's com.velocitypowered.api.event.connection.DisconnectEvent.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.proxy.Player;

/**
 * Fired when a player leaves the proxy, for whatever reason.
 */
public final class DisconnectEvent {
    private final Player player;

    public DisconnectEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
