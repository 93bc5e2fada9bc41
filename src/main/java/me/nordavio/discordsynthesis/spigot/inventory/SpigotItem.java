/*
 * Builds a Bukkit ItemStack from a material name and a colour-coded display name, and holds an
 * optional click handler that the listener runs when the item's slot is clicked. The lore setters
 * and setOnClick return the item itself, so calls can be chained.
 */
package me.nordavio.discordsynthesis.spigot.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import me.nordavio.discordsynthesis.core.inventory.DSItem;
import me.nordavio.discordsynthesis.core.inventory.DSItemClickEvent;
import me.nordavio.discordsynthesis.spigot.DiscordSynthesis;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SpigotItem implements DSItem {

    private final DiscordSynthesis plugin;
    private final ItemStack itemStack;
    /**
     * This stays null until setOnClick is called, and the listener skips items with a null
     * handler.
     */
    private Consumer<DSItemClickEvent> clickHandler;

    public SpigotItem(DiscordSynthesis plugin, String material, String name) {
        this.plugin = plugin;

        Material bukkitMaterial;
        try {
            // Uppercasing lets "diamond_sword" match DIAMOND_SWORD. Unknown names fall back to
            // STONE with a warning.
            bukkitMaterial = Material.valueOf(material.toUpperCase());
        } catch (IllegalArgumentException e) {
            bukkitMaterial = Material.STONE;
            plugin.getLogger().warning("Invalid material: " + material + ", using STONE instead");
        }

        this.itemStack = new ItemStack(bukkitMaterial);

        // Bukkit's getItemMeta returns a copy, so the name applies only after setItemMeta. A null
        // meta leaves the stack unnamed.
        ItemMeta meta = itemStack.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(plugin.colorCode(name));
            itemStack.setItemMeta(meta);
        }
    }

    @Override
    public DSItem setLore(String... lines) {
        // Each call replaces the whole lore, and each line is colour-coded separately.
        ItemMeta meta = itemStack.getItemMeta();
        if (meta != null) {
            List<String> coloredLines = new ArrayList<>();
            for (String line : lines) {
                coloredLines.add(plugin.colorCode(line));
            }
            meta.setLore(coloredLines);
            itemStack.setItemMeta(meta);
        }
        return this;
    }

    @Override
    public DSItem setLore(List<String> lines) {
        ItemMeta meta = itemStack.getItemMeta();
        if (meta != null) {
            List<String> coloredLines = new ArrayList<>();
            for (String line : lines) {
                coloredLines.add(plugin.colorCode(line));
            }
            meta.setLore(coloredLines);
            itemStack.setItemMeta(meta);
        }
        return this;
    }

    @Override
    public DSItem setOnClick(Consumer<DSItemClickEvent> handler) {
        this.clickHandler = handler;
        return this;
    }

    public Consumer<DSItemClickEvent> getClickHandler() {
        return clickHandler;
    }

    public ItemStack getItemStack() {
        // Returns the field itself, not a copy. SpigotInventory.setItem places this stack into the
        // Bukkit inventory.
        return itemStack;
    }
}
