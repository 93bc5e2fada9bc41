// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit;

public enum GameMode {
    SURVIVAL,
    ADVENTURE
}
