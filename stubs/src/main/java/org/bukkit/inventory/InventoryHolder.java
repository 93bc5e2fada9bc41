// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.inventory;

/** Whoever owns an inventory: a player, or a plugin's own menu. */
public interface InventoryHolder {
}
