// Stand-in for Velocity's com.velocitypowered.api.event.player.ServerPostConnectEvent.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.server.RegisteredServer;

/**
 * Fired after a player's new server connection is in place; previousServer is null on the first
 * connection after login.
 */
public final class ServerPostConnectEvent {
    private final Player player;
    private final RegisteredServer previousServer;

    public ServerPostConnectEvent(Player player, RegisteredServer previousServer) {
        this.player = player;
        this.previousServer = previousServer;
    }

    public Player getPlayer() {
        return player;
    }

    public RegisteredServer getPreviousServer() {
        return previousServer;
    }
}
