// Stand-in for the canvas menu library (org.ipvp.canvas, not served): only the members the plugin calls.
package org.ipvp.canvas;

import org.bukkit.event.inventory.ClickType;

/** What a click on a menu slot was. */
public class ClickInformation {
    private final ClickType clickType;

    public ClickInformation(ClickType clickType) {
        this.clickType = clickType;
    }

    public ClickType getClickType() {
        return clickType;
    }
}
