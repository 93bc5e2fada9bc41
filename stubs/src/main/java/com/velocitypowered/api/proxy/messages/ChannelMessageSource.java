// Stand-in for Velocity's com.velocitypowered.api.proxy.messages.ChannelMessageSource.
package com.velocitypowered.api.proxy.messages;

/**
 * Something a plugin message can come from: a player or a backend connection.
 */
public interface ChannelMessageSource {
}
