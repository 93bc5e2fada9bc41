// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.inventory;

/** What a player sees while an inventory is open; the host implements it. */
public interface InventoryView {
}
