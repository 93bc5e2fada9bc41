/*
 * Contract for an inventory view that one player opens, fills and closes.
 */
package me.nordavio.discordsynthesis.core.inventory;

import me.nordavio.discordsynthesis.core.IDSPlayer;

public interface DSInventory {

    void setItem(int index, DSItem item);

    void open();

    void close();

    IDSPlayer getViewer();
}
