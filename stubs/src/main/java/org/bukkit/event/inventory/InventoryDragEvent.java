// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;

/** Fired when a player drags items across an open inventory. */
public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(Inventory inventory, HumanEntity who) {
        super(inventory, who);
    }

    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
