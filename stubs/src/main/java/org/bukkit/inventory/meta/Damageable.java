// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();
}
