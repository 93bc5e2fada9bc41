/*
 * Immutable record of a click on an inventory item. The constructor captures the clicking player,
 * the slot index, the item and the inventory, and the getters only hand those values back. It is
 * the value passed to the handlers registered through DSItem.setOnClick.
 */
package me.nordavio.discordsynthesis.core.inventory;

import me.nordavio.discordsynthesis.core.IDSPlayer;

/**
 * Event generated when a player clicks a {@link DSItem} inside a
 * {@link DSInventory}.
 */
public class DSItemClickEvent {

    private final IDSPlayer player;
    private final int slot;
    private final DSItem item;
    private final DSInventory inventory;

    public DSItemClickEvent(IDSPlayer player, int slot, DSItem item, DSInventory inventory) {
        this.player = player;
        this.slot = slot;
        this.item = item;
        this.inventory = inventory;
    }

    public IDSPlayer getPlayer() {
        return player;
    }

    public int getSlot() {
        return slot;
    }

    public DSItem getItem() {
        return item;
    }

    public DSInventory getInventory() {
        return inventory;
    }
}
