// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.plugin.messaging;

import org.bukkit.plugin.Plugin;

/** Something plugin-channel bytes can be sent through: a player's connection. */
public interface PluginMessageRecipient {
    void sendPluginMessage(Plugin source, String channel, byte[] message);
}
