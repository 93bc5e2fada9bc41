package me.nordavio.discordsynthesis.core.inventory;

import java.util.List;
import java.util.function.Consumer;

/**
 * Represents an item inside a {@link DSInventory}.
 */
public interface DSItem {

    /**
     * Setters return the item so calls can be chained.
     */
    DSItem setLore(String... lore);

    DSItem setLore(List<String> lore);

    /**
     * Handler for clicks on this item, given the player, slot and inventory.
     */
    DSItem setOnClick(Consumer<DSItemClickEvent> action);
}
