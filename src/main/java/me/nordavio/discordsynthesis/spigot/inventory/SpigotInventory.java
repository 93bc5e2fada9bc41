/*
 * Wraps a Bukkit inventory built for one online player and pairs each slot's ItemStack with the
 * SpigotItem that carries its click handler. setItem writes both. open registers the menu with the
 * manager before showing it, and close unregisters it before closing the player's view. Equality
 * and hashing on title, viewer name and Bukkit inventory let instances act as keys in the
 * manager's maps.
 */
package me.nordavio.discordsynthesis.spigot.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.inventory.DSInventory;
import me.nordavio.discordsynthesis.core.inventory.DSItem;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;
import me.nordavio.discordsynthesis.spigot.SpigotDSPlayer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class SpigotInventory implements DSInventory {

    private final DiscordSynthesis plugin;
    private final Inventory inventory;
    private final IDSPlayer viewer;
    private final String title;
    /**
     * This is the slot map the listener reads when resolving a click.
     */
    private final Map<Integer, SpigotItem> items = new HashMap<>();

    public SpigotInventory(DiscordSynthesis plugin, IDSPlayer viewer, int size, String title) {
        this.plugin = plugin;
        this.viewer = viewer;
        this.title = title;

        // A viewer that isn't a SpigotDSPlayer, or isn't a player, is rejected, and the player
        // must be online under that name. The title field keeps the raw text while the Bukkit
        // inventory gets the colour-coded one.
        if (viewer instanceof SpigotDSPlayer && viewer.isPlayer()) {
            Player bukkitPlayer = Bukkit.getPlayer(viewer.getName());
            if (bukkitPlayer == null) {
                throw new IllegalArgumentException("Player not found: " + viewer.getName());
            }
            // The size is passed straight to Bukkit, which rejects chest sizes that aren't a
            // multiple of 9.
            this.inventory = Bukkit.createInventory(bukkitPlayer, size, plugin.colorCode(title));
        } else {
            throw new IllegalArgumentException("Player must be a SpigotDSPlayer");
        }
    }

    @Override
    public void setItem(int slot, DSItem item) {
        // Non-Spigot items are rejected before anything is written, so the Bukkit contents and the
        // slot map stay in step.
        if (!(item instanceof SpigotItem)) {
            throw new IllegalArgumentException("Item must be a SpigotItem");
        }

        SpigotItem spigotItem = (SpigotItem) item;
        inventory.setItem(slot, spigotItem.getItemStack());
        // A later item in the same slot replaces both the stack and the mapped item.
        items.put(slot, spigotItem);
    }

    public SpigotItem getItemAt(int slot) {
        return items.get(slot);
    }

    @Override
    public void open() {
        if (viewer instanceof SpigotDSPlayer && viewer.isPlayer()) {
            Player player = Bukkit.getPlayer(viewer.getName());
            if (player != null) {
                try {
                    // Tracking happens before the view opens, so the listener can already match
                    // the first click.
                    plugin.getInventoryManager().trackInventory(this);
                    player.openInventory(inventory);
                } catch (Exception e) {
                    plugin.getLogger().log(Level.SEVERE, "[ERROR] Error tracking inventory: " + e.getMessage(), e);

                    // If tracking fails, the menu is still shown, but the listener's lookups,
                    // which go through the manager, won't match it.
                    player.openInventory(inventory);
                }
            }
        }
    }

    @Override
    public void close() {
        // If the player is offline or the viewer doesn't qualify, nothing is untracked or closed.
        if (viewer instanceof SpigotDSPlayer && viewer.isPlayer()) {
            Player player = Bukkit.getPlayer(viewer.getName());
            if (player != null) {
                try {
                    plugin.getInventoryManager().untrackInventory(this);
                } catch (Exception e) {
                    plugin.getLogger().log(Level.SEVERE, "[ERROR] Error untracking inventory: " + e.getMessage(), e);
                }
                player.closeInventory();
            }
        }
    }

    @Override
    public IDSPlayer getViewer() {
        return viewer;
    }

    public String getTitle() {
        return title;
    }

    public Inventory getBukkitInventory() {
        return inventory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SpigotInventory that = (SpigotInventory) o;
        // viewer is never null here because the constructor throws for any viewer that isn't a
        // SpigotDSPlayer. hashCode uses the same three fields.
        return Objects.equals(title, that.title) &&
                Objects.equals(viewer.getName(), that.viewer.getName()) &&
                Objects.equals(inventory, that.inventory);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, viewer.getName(), inventory);
    }
}
