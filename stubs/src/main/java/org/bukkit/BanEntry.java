// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit;

/** One entry of a {@link BanList}; the host implements it. */
public interface BanEntry<T> {
    String getReason();

    String getSource();
}
