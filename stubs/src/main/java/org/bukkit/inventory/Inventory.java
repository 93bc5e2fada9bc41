// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.inventory;

/** A grid of item slots; the host implements it. */
public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    InventoryHolder getHolder();
}
