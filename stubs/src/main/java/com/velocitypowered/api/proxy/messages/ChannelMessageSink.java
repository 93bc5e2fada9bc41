// Stand-in for Velocity's com.velocitypowered.api.proxy.messages.ChannelMessageSink.
package com.velocitypowered.api.proxy.messages;

/**
 * Something a plugin message can be sent to.
 */
public interface ChannelMessageSink {
    /**
     * False when the message could not be sent, for example with no connection to carry it.
     */
    boolean sendPluginMessage(ChannelIdentifier identifier, byte[] data);
}
