/*
 * Answers PlaceholderAPI requests under the identifier "discordsynthesis", turning a player's UUID
 * into values read from the core's database or from the Discord bot. Each request is matched
 * case-insensitively against a fixed set of parameter names and answered as a string.
 */
package me.nordavio.discordsynthesis.spigot;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class DiscordSynthesisExpansion extends PlaceholderExpansion {

    private final DiscordSynthesis plugin;

    public DiscordSynthesisExpansion(DiscordSynthesis plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "discordsynthesis";
    }

    @Override
    public @NotNull String getAuthor() {
        // Uses the author list's own string form, so two authors appear as "[A, B]".
        return plugin.getDescription().getAuthors().toString();
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Returning true keeps the expansion registered when PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // With no player there is no UUID to look up, so an empty string is returned.
        if (player == null)
            return "";

        String uuid = player.getUniqueId().toString();

        if (params.equalsIgnoreCase("linked")) {
            String playerDiscordID = plugin.getCore().getDatabase().getPlayerDiscordID(uuid);
            return playerDiscordID == null || playerDiscordID.isEmpty() ? "false" : "true";
        }
        if (params.equalsIgnoreCase("messages")) {
            // Sums one counter over every stats record stored for the UUID: records of 3 and 5
            // messages give "8", and no records give "0".
            return String.valueOf(plugin.getCore().getDatabase().getAllPlayerStats(uuid).stream().mapToInt(x -> x.getMessagesSent()).sum());
        }
        if (params.equalsIgnoreCase("voiceminutes")) {
            return String.valueOf(plugin.getCore().getDatabase().getAllPlayerStats(uuid).stream().mapToInt(x -> x.getMinutesInVoice()).sum());
        }
        if (params.equalsIgnoreCase("reactions")) {
            return String.valueOf(plugin.getCore().getDatabase().getAllPlayerStats(uuid).stream().mapToInt(x -> x.getReactionsReceived()).sum());
        }

        if (params.equalsIgnoreCase("servermembercount")){
            try {
                // A missing bot manager, bot or guild list, or an empty guild list, answers "0".
                // The catch below also turns any failure while summing member counts into "0".
                if (plugin.getCore().getBotManager() == null || plugin.getCore().getBotManager().getBot() == null || plugin.getCore().getBotManager().getBot().getGuilds() == null || plugin.getCore().getBotManager().getBot().getGuilds().isEmpty()){
                    return "0";
                }

                return String.valueOf(plugin.getCore().getBotManager().getBot().getGuilds().stream().mapToInt(x -> x.getMemberCount()).sum());
            }catch (Exception e){
                return "0";
            }
        }
        // Unmatched parameters return null, which tells PlaceholderAPI the placeholder is unknown.
        return null;
    }
}
