/*
 * Looks up a player's prefix through the plugin's permissions adapter, returning an empty string
 * whenever LuckPerms is not loaded.
 */
package me.nordavio.discordsynthesis.bungee;

import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Utils {
    public static String getPlayerPrefix(DiscordSynthesis plugin, ProxiedPlayer player) {
        if (plugin.getProxy().getPluginManager().getPlugin("LuckPerms") == null) {
            return "";
        }

        return plugin.getDSPermissions().getPlayerPrefix(player.getUniqueId().toString());
    }
}
