// Stand-in for the Vault plugin API (not served): only the members the plugin calls.
package net.milkbowl.vault.permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** A permissions provider registered with the services manager; a null world means global. */
public abstract class Permission {
    public abstract boolean isEnabled();

    public abstract boolean hasGroupSupport();

    public abstract boolean has(Player player, String permission);

    public abstract boolean playerHas(String world, OfflinePlayer player, String permission);

    public abstract boolean playerAdd(String world, OfflinePlayer player, String permission);

    public abstract boolean playerRemove(String world, OfflinePlayer player, String permission);

    public abstract String getPrimaryGroup(Player player);

    public abstract String[] getPlayerGroups(String world, OfflinePlayer player);

    public abstract boolean playerAddGroup(String world, OfflinePlayer player, String group);

    public abstract boolean playerRemoveGroup(String world, OfflinePlayer player, String group);
}
