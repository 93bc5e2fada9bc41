// Stand-in for Velocity's com.velocitypowered.api.proxy.server.RegisteredServer.
package com.velocitypowered.api.proxy.server;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.messages.ChannelMessageSink;

import java.util.Collection;

/**
 * A backend server known to the proxy. There is one instance per server, compared by identity.
 */
public interface RegisteredServer extends ChannelMessageSink {
    ServerInfo getServerInfo();

    Collection<Player> getPlayersConnected();
}
