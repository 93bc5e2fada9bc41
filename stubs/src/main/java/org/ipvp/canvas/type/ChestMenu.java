// Stand-in for the canvas menu library (org.ipvp.canvas, not served): only the members the plugin calls.
package org.ipvp.canvas.type;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.ipvp.canvas.Menu;
import org.ipvp.canvas.slot.Slot;

/** A menu shown as a chest inventory, which it holds so clicks can find it. */
public class ChestMenu implements Menu, InventoryHolder {
    private final String title;
    private final Slot[] slots;

    private ChestMenu(String title, int rows) {
        this.title = title;
        this.slots = new Slot[rows * 9];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot();
        }
    }

    public static Builder builder(int rows) {
        return new Builder(rows);
    }

    @Override
    public Slot getSlot(int row, int column) {
        return getSlot((row - 1) * 9 + column - 1);
    }

    @Override
    public Slot getSlot(int index) {
        return slots[index];
    }

    /** Draws every slot for the viewer into a new inventory and opens it. */
    @Override
    public void open(Player viewer) {
        Inventory inventory = Bukkit.createInventory(this, slots.length, title);
        for (int i = 0; i < slots.length; i++) {
            inventory.setItem(i, slots[i].getItem(viewer));
        }
        viewer.openInventory(inventory);
    }

    public static class Builder {
        private final int rows;
        private String title = "";

        private Builder(int rows) {
            this.rows = rows;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /** Each open draws afresh here, so there is nothing to choose. */
        public Builder redraw(boolean redraw) {
            return this;
        }

        public ChestMenu build() {
            return new ChestMenu(title, rows);
        }
    }
}
