// Stand-in for Velocity's com.velocitypowered.api.proxy.messages.ChannelIdentifier.
package com.velocitypowered.api.proxy.messages;

/**
 * Names a plugin message channel.
 */
public interface ChannelIdentifier {
    String getId();
}
