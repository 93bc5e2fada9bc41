package me.nordavio.discordsynthesis.bungee;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Helper class for LuckPerms interactions
 */
public class LuckPermsHelper {
    /**
     * Gets a player's prefix from LuckPerms
     * 
     * @param plugin DiscordSynthesis plugin instance
     * @param player Player to get prefix for
     * @return Player's prefix or empty string if unavailable
     */
    public static String getPlayerPrefix(DiscordSynthesis plugin, ProxiedPlayer player) {
        // Returns empty when LuckPerms is not loaded, so its API classes are never touched in that
        // case.
        if (plugin.getProxy().getPluginManager().getPlugin("LuckPerms") == null) {
            return "";
        }
        
        if (player == null) {
            return "";
        }
        
        try {
            LuckPerms luckPermsApi = LuckPermsProvider.get();
            // join blocks the calling thread until the user data has loaded.
            User user = luckPermsApi.getUserManager().loadUser(player.getUniqueId()).join();
            if (user == null) {
                return "";
            }
            
            String prefix = user.getCachedData().getMetaData().getPrefix();
            // Colour codes are stripped, and a blank prefix is returned as an empty string.
            return prefix != null && !prefix.isBlank() ? plugin.stripColors(prefix) : "";
        } catch (IllegalStateException e) {
            // LuckPerms API not ready yet
            return "";
        }
    }
}
