// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.enchantments;

import org.bukkit.Keyed;

/** An enchantment type, named by its key. */
public abstract class Enchantment implements Keyed {
}
