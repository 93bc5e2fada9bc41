/*
 * Keeps the registry of plugin menus: a list of open inventories, a slot-to-item map for each
 * inventory, and a map from player name to that player's current menu. It registers the
 * InventoryListener when constructed and unregisters it in shutdown. createInventory builds a menu
 * but doesn't track it. SpigotInventory.open calls trackInventory, and close or the listener calls
 * untrackInventory, so a menu sits in the open list and name map only between open and close.
 */
package me.nordavio.discordsynthesis.spigot.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;

import org.bukkit.event.HandlerList;

public class InventoryManager {

    private final DiscordSynthesis plugin;
    private final List<SpigotInventory> openInventories = new ArrayList<>();
    /**
     * Keys are SpigotInventory instances, compared by title, viewer name and Bukkit inventory.
     */
    private final Map<SpigotInventory, Map<Integer, SpigotItem>> inventoryItems = new HashMap<>();
    /**
     * Holds at most one menu per player name; the most recently tracked menu wins.
     */
    private final Map<String, SpigotInventory> playerInventories = new HashMap<>();
    private final InventoryListener inventoryListener;

    public InventoryManager(DiscordSynthesis plugin) {
        this.plugin = plugin;

        this.inventoryListener = new InventoryListener(plugin);
        // The listener is registered here and removed only by shutdown, so each manager instance
        // adds one listener.
        plugin.getServer().getPluginManager().registerEvents(inventoryListener, plugin);

    }

    public void shutdown() {
        HandlerList.unregisterAll(inventoryListener);
    }

    public SpigotInventory createInventory(IDSPlayer viewer, int size, String title) {
        // Any menu still registered for this player is dropped before the new one is built. The
        // new menu becomes visible to the listener only once open() tracks it.
        SpigotInventory existingInv = playerInventories.get(viewer.getName());
        if (existingInv != null) {
            untrackInventory(existingInv);
        }

        SpigotInventory inventory = new SpigotInventory(plugin, viewer, size, title);
        // Seeding an empty slot map lets setItem and getItemAt work before the menu is opened.
        inventoryItems.put(inventory, new HashMap<>());

        return inventory;
    }

    public SpigotItem createItem(String material, String displayName) {
        return new SpigotItem(plugin, material, displayName);
    }

    public void setItem(SpigotInventory inventory, int slot, SpigotItem item) {
        inventory.setItem(slot, item);
        // computeIfAbsent recreates the map for an inventory that was untracked or never made by
        // createInventory.
        inventoryItems.computeIfAbsent(inventory, k -> new HashMap<>()).put(slot, item);
    }

    /**
     * Reads the manager's slot map, which setItem fills.
     */
    public SpigotItem getItemAt(SpigotInventory inventory, int slot) {
        Map<Integer, SpigotItem> items = inventoryItems.get(inventory);

        // If this inventory has no slot map, it falls back to the map of whichever menu is
        // currently registered under the same viewer name.
        if (items == null) {
            if (inventory.getViewer() != null) {
                SpigotInventory storedInv = playerInventories.get(inventory.getViewer().getName());
                if (storedInv != null) {
                    items = inventoryItems.get(storedInv);
                    inventory = storedInv;
                }
            }
        }

        if (items != null) {
            return items.get(slot);
        }

        return null;
    }

    public void trackInventory(SpigotInventory inventory) {
        // contains uses SpigotInventory.equals, so opening the same menu twice adds it only once.
        if (!openInventories.contains(inventory)) {
            openInventories.add(inventory);
            if (!inventoryItems.containsKey(inventory)) {
                inventoryItems.put(inventory, new HashMap<>());
            }

            if (inventory.getViewer() != null) {
                String playerName = inventory.getViewer().getName();
                // Null or empty names get no entry in the per-player map.
                if (playerName != null && !playerName.isEmpty()) {
                    playerInventories.put(playerName, inventory);
                }
            }
        }
    }

    public void untrackInventory(SpigotInventory inventory) {
        openInventories.remove(inventory);
        inventoryItems.remove(inventory);

        if (inventory.getViewer() != null) {
            String playerName = inventory.getViewer().getName();
            if (playerName != null && !playerName.isEmpty()) {
                // The name entry is removed only while it still points at this inventory, so
                // closing an older menu keeps a newer one for the same player registered.
                if (playerInventories.containsKey(playerName) && playerInventories.get(playerName).equals(inventory)) {
                    playerInventories.remove(playerName);
                }
            }
        }
    }

    public List<SpigotInventory> getOpenInventories() {
        // Callers get a snapshot, so changes to it don't affect the registry.
        return new ArrayList<>(openInventories);
    }

    public SpigotInventory getPlayerInventory(String playerName) {
        return playerInventories.get(playerName);
    }
}
