// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT,
    RIGHT
}
