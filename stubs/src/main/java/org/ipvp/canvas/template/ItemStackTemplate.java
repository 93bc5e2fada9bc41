// Stand-in for the canvas menu library (org.ipvp.canvas, not served): only the members the plugin calls.
package org.ipvp.canvas.template;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/** Draws a slot's item for one viewer. */
@FunctionalInterface
public interface ItemStackTemplate {
    ItemStack getItem(Player viewer);
}
