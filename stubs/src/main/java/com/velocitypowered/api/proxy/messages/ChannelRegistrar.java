// Stand-in for Velocity's com.velocitypowered.api.proxy.messages.ChannelRegistrar.
package com.velocitypowered.api.proxy.messages;

/**
 * The channels whose plugin messages the proxy passes to plugins.
 */
public interface ChannelRegistrar {
    void register(ChannelIdentifier... identifiers);

    void unregister(ChannelIdentifier... identifiers);
}
