// Stand-in for the Vault plugin API (not served): only the members the plugin calls.
package net.milkbowl.vault.chat;

import org.bukkit.World;
import org.bukkit.entity.Player;

/** A chat-meta provider (prefixes) registered with the services manager. */
public abstract class Chat {
    public abstract boolean isEnabled();

    public abstract String getPlayerPrefix(Player player);

    public abstract String[] getPlayerGroups(Player player);

    public abstract String getGroupPrefix(World world, String group);
}
