// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.plugin.messaging;

import org.bukkit.entity.Player;

/** Receives bytes sent on a plugin channel through a player's connection. */
public interface PluginMessageListener {
    void onPluginMessageReceived(String channel, Player player, byte[] message);
}
