// Stand-in for Velocity's com.velocitypowered.api.proxy.Player.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.messages.ChannelMessageSink;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import java.net.InetSocketAddress;
import java.util.Optional;
import java.util.UUID;

import net.kyori.adventure.text.Component;

/**
 * A player connected to the proxy.
 */
public interface Player extends CommandSource, ChannelMessageSource, ChannelMessageSink {
    String getUsername();

    UUID getUniqueId();

    InetSocketAddress getRemoteAddress();

    /**
     * Empty while the player is between servers or not yet on one.
     */
    Optional<ServerConnection> getCurrentServer();

    ConnectionRequestBuilder createConnectionRequest(RegisteredServer server);

    void disconnect(Component reason);
}
