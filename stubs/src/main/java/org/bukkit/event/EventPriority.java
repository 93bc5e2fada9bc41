// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.event;

/** Listener order: LOWEST runs first, MONITOR last. */
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}
