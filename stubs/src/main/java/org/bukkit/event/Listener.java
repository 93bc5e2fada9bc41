// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.event;

/** Marks a class whose {@link EventHandler} methods receive events. */
public interface Listener {
}
