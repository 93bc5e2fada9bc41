// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.permissions.ServerOperator;

/** A player known to the server, online or not; the host implements it. */
public interface OfflinePlayer extends ServerOperator {
    String getName();

    UUID getUniqueId();

    boolean isOnline();
}
