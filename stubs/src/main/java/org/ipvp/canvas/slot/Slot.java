// Stand-in for the canvas menu library (org.ipvp.canvas, not served): only the members the plugin calls.
package org.ipvp.canvas.slot;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.ipvp.canvas.ClickInformation;
import org.ipvp.canvas.template.ItemStackTemplate;

/** One menu slot: how its item is drawn and what a click on it does. */
public class Slot {
    private ItemStackTemplate itemTemplate;
    private ClickOptions clickOptions;
    private ClickHandler clickHandler;

    public void setItemTemplate(ItemStackTemplate itemTemplate) {
        this.itemTemplate = itemTemplate;
    }

    public void setClickOptions(ClickOptions clickOptions) {
        this.clickOptions = clickOptions;
    }

    public void setClickHandler(ClickHandler clickHandler) {
        this.clickHandler = clickHandler;
    }

    /** Null when the slot is empty. */
    public ItemStack getItem(Player viewer) {
        return itemTemplate == null ? null : itemTemplate.getItem(viewer);
    }

    /** Runs the handler when there is one and the options (if any) allow this click type. */
    public void click(Player player, ClickInformation information) {
        if (clickHandler != null && (clickOptions == null || clickOptions.isAllowedClickType(information.getClickType()))) {
            clickHandler.click(player, information);
        }
    }

    @FunctionalInterface
    public interface ClickHandler {
        void click(Player player, ClickInformation information);
    }
}
