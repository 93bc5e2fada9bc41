// Stand-in for the PlaceholderAPI plugin (not served): only the members the plugin calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

/** A plugin's own placeholders, %identifier_params%. */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion survives a PlaceholderAPI reload; kept for the API's shape. */
    public boolean persist() {
        return false;
    }

    /** Null means the params are unknown. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
