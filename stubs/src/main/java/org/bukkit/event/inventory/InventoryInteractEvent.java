// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;

/** A player acting on an open inventory; cancelling leaves its contents unchanged. */
public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    private final HumanEntity who;

    public InventoryInteractEvent(Inventory inventory, HumanEntity who) {
        super(inventory);
        this.who = who;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    private boolean cancelled;

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
