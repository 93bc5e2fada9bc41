// Stand-in for the AnvilGUI library (net.wesjd.anvilgui, not served): only the members the plugin calls.
package net.wesjd.anvilgui;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * A text prompt shown as an anvil: a 3-slot inventory whose left input holds a paper named with
 * the starting text. The typed text is the output item's name, when it has one.
 */
public class AnvilGUI implements InventoryHolder {
    private final Player player;
    private final Inventory inventory;
    private final BiFunction<Integer, StateSnapshot, List<ResponseAction>> clickHandler;
    private final Consumer<StateSnapshot> closeHandler;
    private final Listener listener = new Listener() {
        @EventHandler
        public void onClick(InventoryClickEvent event) {
            if (event.getInventory() == inventory) {
                // Every click in the prompt is cancelled here, while the AnvilGUI library lets
                // clicks through on slots the builder marks as interactable, which this stub has
                // no way to set.
                event.setCancelled(true);
                if (clickHandler != null) {
                    clickHandler.apply(event.getRawSlot(), snapshot()).forEach(action -> action.accept(AnvilGUI.this, player));
                }
            }
        }

        @EventHandler
        public void onClose(InventoryCloseEvent event) {
            if (event.getInventory() == inventory) {
                HandlerList.unregisterAll(this);
                if (closeHandler != null) {
                    closeHandler.accept(snapshot());
                }
            }
        }
    };

    private AnvilGUI(Builder builder, Player player) {
        this.player = player;
        this.clickHandler = builder.clickHandler;
        this.closeHandler = builder.closeHandler;
        // The AnvilGUI library opens a real anvil container through server internals; this stub
        // asks the server for a plain 3-slot inventory held by the GUI, so typed text exists only
        // as the item names that snapshot reads back.
        this.inventory = Bukkit.createInventory(this, 3, builder.title);
        ItemStack paper = new ItemStack(Material.PAPER);
        ItemMeta meta = paper.getItemMeta();
        meta.setDisplayName(builder.text);
        paper.setItemMeta(meta);
        inventory.setItem(Slot.INPUT_LEFT, paper);
        Bukkit.getPluginManager().registerEvents(listener, builder.plugin);
        player.openInventory(inventory);
    }

    private StateSnapshot snapshot() {
        ItemStack named = inventory.getItem(Slot.OUTPUT);
        if (named == null || !named.hasItemMeta() || !named.getItemMeta().hasDisplayName()) {
            named = inventory.getItem(Slot.INPUT_LEFT);
        }
        String text = named != null && named.hasItemMeta() ? named.getItemMeta().getDisplayName() : "";
        return new StateSnapshot(text, player);
    }

    public static class Builder {
        private BiFunction<Integer, StateSnapshot, List<ResponseAction>> clickHandler;
        private Consumer<StateSnapshot> closeHandler;
        private String text = "";
        private String title = "Repair & Name";
        private Plugin plugin;

        public Builder onClick(BiFunction<Integer, StateSnapshot, List<ResponseAction>> clickHandler) {
            this.clickHandler = clickHandler;
            return this;
        }

        public Builder onClose(Consumer<StateSnapshot> closeHandler) {
            this.closeHandler = closeHandler;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder plugin(Plugin plugin) {
            this.plugin = plugin;
            return this;
        }

        public AnvilGUI open(Player player) {
            if (plugin == null) {
                throw new IllegalArgumentException("Plugin must be set");
            }
            return new AnvilGUI(this, player);
        }
    }

    /** The anvil's slot indices. */
    public static class Slot {
        public static final int INPUT_LEFT = 0;
        public static final int OUTPUT = 2;
    }

    /** What to do after a click. */
    @FunctionalInterface
    public interface ResponseAction extends BiConsumer<AnvilGUI, Player> {
        /** Closes the anvil; the close handler then runs. */
        static ResponseAction close() {
            return (gui, player) -> player.closeInventory();
        }
    }

    /** The anvil's text and player at the time of a click or close. */
    public static final class StateSnapshot {
        private final String text;
        private final Player player;

        public StateSnapshot(String text, Player player) {
            this.text = text;
            this.player = player;
        }

        public String getText() {
            return text;
        }

        public Player getPlayer() {
            return player;
        }
    }
}
