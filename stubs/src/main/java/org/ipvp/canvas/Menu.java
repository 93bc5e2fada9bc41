// Stand-in for the canvas menu library (org.ipvp.canvas, not served): only the members the plugin calls.
package org.ipvp.canvas;

import org.bukkit.entity.Player;
import org.ipvp.canvas.slot.Slot;

/** A chest-like menu of slots, nine to a row. */
public interface Menu {
    /** Row and column count from 1. */
    Slot getSlot(int row, int column);

    /** Index counts from 0, row by row. */
    Slot getSlot(int index);

    void open(Player viewer);
}
