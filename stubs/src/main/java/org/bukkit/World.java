// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit;

/** A world; the host implements it. */
public interface World {
}
