// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.scheduler;

/** A scheduled task; the host implements it. */
public interface BukkitTask {
}
