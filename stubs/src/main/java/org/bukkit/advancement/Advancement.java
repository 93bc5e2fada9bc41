// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.advancement;

import org.bukkit.Keyed;

/** An advancement; the host implements it. */
public interface Advancement extends Keyed {
}
