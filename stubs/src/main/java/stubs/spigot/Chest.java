// Stand-in for the Spigot server's inventories (org.bukkit.inventory.Inventory and PlayerInventory, implemented by the host).
package stubs.spigot;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A titled grid of slots with its holder; a player's inventory holds the main hand in slot 0. */
final class Chest implements PlayerInventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    Chest(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    /** Never null, as in Bukkit: an empty hand holds AIR. */
    @Override
    public ItemStack getItemInMainHand() {
        // The main hand is always slot 0 here, unlike Bukkit, where it is the selected hotbar
        // slot.
        ItemStack held = getItem(0);
        return held == null ? new ItemStack(Material.AIR, 0) : held;
    }

    String title() {
        return title;
    }

    /** "title (size slots): slot=TYPE 'name' [lore]", the filled slots only. */
    synchronized String describe() {
        List<String> slots = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            if (item == null || item.getType() == Material.AIR) {
                continue;
            }
            StringBuilder shown = new StringBuilder(i + "=" + item.getType());
            if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
                shown.append(" '").append(ChatColor.stripColor(item.getItemMeta().getDisplayName())).append("'");
            }
            if (item.hasItemMeta() && item.getItemMeta().hasLore()) {
                shown.append(" ").append(item.getItemMeta().getLore().stream().map(ChatColor::stripColor).toList());
            }
            slots.add(shown.toString());
        }
        return "'" + ChatColor.stripColor(title) + "' (" + items.length + " slots): " + String.join(", ", slots);
    }
}
