// Stand-in for the canvas menu library (org.ipvp.canvas, not served): only the members the plugin calls.
package org.ipvp.canvas;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.ipvp.canvas.type.ChestMenu;

/** Makes open menus work: items cannot be moved, and slot clicks reach their handlers. */
public class MenuFunctionListener implements Listener {
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof ChestMenu menu)) {
            return;
        }
        event.setCancelled(true);
        int raw = event.getRawSlot();
        if (raw >= 0 && raw < event.getInventory().getSize() && event.getWhoClicked() instanceof Player player) {
            menu.getSlot(raw).click(player, new ClickInformation(event.getClick()));
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof ChestMenu) {
            event.setCancelled(true);
        }
    }
}
