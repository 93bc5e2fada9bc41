/*
 * Routes Bukkit click and close events to the plugin's menus. On a click it finds the
 * SpigotInventory whose Bukkit inventory matches the event, first through the clicker's per-player
 * entry in the manager and then by scanning every open inventory. It then cancels the click, looks
 * up the item at the raw slot and runs that item's click handler on a later server tick. On a
 * close it untracks the matching inventory so the manager stops holding it. Both lookups find only
 * inventories that SpigotInventory.open registered with trackInventory.
 */
package me.nordavio.discordsynthesis.spigot.inventory;

import java.util.function.Consumer;
import java.util.logging.Level;

import me.nordavio.discordsynthesis.core.inventory.DSItemClickEvent;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class InventoryListener implements Listener {

    private final DiscordSynthesis plugin;

    public InventoryListener(DiscordSynthesis plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can be wrapped in a SpigotDSPlayer for the DSItemClickEvent, so clicks by
        // other entities are ignored.
        if (!(event.getWhoClicked() instanceof Player)) return;

        Player clicker = (Player) event.getWhoClicked();

        SpigotInventory spigotInventory = null;
        boolean isOurInventory = false;

        SpigotInventory playerInv = plugin.getInventoryManager().getPlayerInventory(clicker.getName());

        // The clicker's own registered menu is checked first, so the full scan below runs only
        // when that menu isn't the one clicked.
        if (playerInv != null && playerInv.getBukkitInventory().equals(event.getInventory())) {
            isOurInventory = true;
            spigotInventory = playerInv;
        } else {
            // getOpenInventories returns a copy, so the scan iterates a snapshot of the manager's
            // list.
            for (SpigotInventory inv : plugin.getInventoryManager().getOpenInventories()) {
                try {
                    if (inv.getBukkitInventory().equals(event.getInventory())) {
                        isOurInventory = true;
                        spigotInventory = inv;
                        break;
                    }
                } catch (Exception e) {
                    // A failed comparison is logged and the scan moves on to the next inventory
                    // instead of aborting the event.
                    plugin.getLogger().log(Level.WARNING, "[DEBUG] Error comparing inventories: " + e.getMessage());
                }
            }
        }

        if (!isOurInventory) {
            return;
        }

        if (spigotInventory == null) {
            return;
        }

        // The cancel comes before the slot checks, so every click while a plugin menu is open is
        // blocked, including clicks in the player's own inventory below it or on empty slots.
        event.setCancelled(true);

        int slot = event.getRawSlot();

        // Raw slots number the menu from 0 to size-1 and then continue into the player's
        // inventory. In a 27-slot menu, raw slot 30 belongs to the player's inventory and is
        // rejected here, as are negative values for clicks outside the window.
        if (slot < 0 || slot >= event.getInventory().getSize()) {
            return;
        }

        // The item comes from the inventory's own slot map, which SpigotInventory.setItem fills,
        // not from the manager's map.
        SpigotItem item = spigotInventory.getItemAt(slot);
        if (item == null) {
            return;
        }

        Consumer<DSItemClickEvent> clickHandler = item.getClickHandler();
        if (clickHandler != null) {
            DSItemClickEvent dsEvent = new DSItemClickEvent(
                    new SpigotDSPlayer(clicker),
                    slot,
                    item,
                    spigotInventory
            );

            final SpigotInventory finalSpigotInventory = spigotInventory;
            // runTask defers the handler to a later tick, so it runs after this event has been
            // processed. Exceptions are caught inside the task and passed to ErrorHandler along
            // with the menu title.
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                try {
                    clickHandler.accept(dsEvent);
                } catch (Exception e) {
                    ErrorHandler.handle(plugin.getLogger(), e, "Error executing click handler", "inventory", finalSpigotInventory.getTitle());
                }
            });
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;

        Player closer = (Player) event.getPlayer();

        SpigotInventory playerInv = plugin.getInventoryManager().getPlayerInventory(closer.getName());
        // The lookup mirrors the click path. untrackInventory removes the entry from the open
        // list, the slot map and the per-player map.
        if (playerInv != null && playerInv.getBukkitInventory().equals(event.getInventory())) {
            plugin.getInventoryManager().untrackInventory(playerInv);
            return;
        }

        // The list is a copy, so untracking inside the loop doesn't disturb the iteration.
        for (SpigotInventory inv : plugin.getInventoryManager().getOpenInventories()) {
            if (inv.getBukkitInventory().equals(event.getInventory())) {
                plugin.getInventoryManager().untrackInventory(inv);
                break;
            }
        }
    }
}
