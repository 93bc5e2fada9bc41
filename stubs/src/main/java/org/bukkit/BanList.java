// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit;

/** A server ban list; the host implements it. */
public interface BanList<T> {
    BanEntry<T> getBanEntry(String target);

    boolean isBanned(String target);

    enum Type {
        NAME
    }
}
