// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.command;

/** The server's command registry; the host implements it. */
public interface CommandMap {
    /** Registers under the command's name and aliases, and under "fallbackPrefix:name". */
    boolean register(String fallbackPrefix, Command command);
}
