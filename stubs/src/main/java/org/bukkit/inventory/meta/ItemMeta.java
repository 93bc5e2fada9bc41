// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.inventory.meta;

import java.util.List;

/** An item's name and lore. */
public interface ItemMeta {
    boolean hasDisplayName();

    String getDisplayName();

    void setDisplayName(String name);

    boolean hasLore();

    List<String> getLore();

    void setLore(List<String> lore);

    boolean hasEnchants();
}
