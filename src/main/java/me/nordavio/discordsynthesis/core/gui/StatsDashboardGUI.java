/*
 * Shows a paged dashboard of online players with their link status and summed message, voice and
 * reaction totals. A header shows the online count and whether a bot manager exists. openDashboard
 * collects online players, slices them into pages of 21, and reads each one's Discord id and stats
 * from the database. Clicking a player prints those captured values to the clicker's chat. The
 * paging buttons reopen this menu, and the back button opens the admin main menu.
 */
package me.nordavio.discordsynthesis.core.gui;

import java.util.ArrayList;
import java.util.List;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.database.models.PlayerStats;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;

/**
 * GUI for displaying server statistics dashboard
 */
public class StatsDashboardGUI {
    
    private final IDiscordSynthesis plugin;
    
    public StatsDashboardGUI(IDiscordSynthesis plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Opens the player stats dashboard
     * @param page Current page number (1-indexed)
     */
    public void openDashboard(IDSPlayer player, int page) {
        if (!PermissionGuard.checkPermission(plugin, player, "discordsynthesis.gui.statsdashboard")) {
            return;
        }
        
        List<IDSPlayer> players = new ArrayList<>();
        // The lambda returns null only because a value is required; filling the list is its whole
        // effect.
        plugin.executeOnOnlinePlayers(p -> {
            players.add(p);
            return null;
        });
        
        // The header count comes from getOnlinePlayers, read separately from the list gathered
        // above.
        int playerCount = plugin.getOnlinePlayers();
        // "Connected" here means only that a BotManager object exists; no connection state is
        // queried.
        boolean bot = plugin.getCore().getBotManager() != null;
        
        // 21 is three inner rows of seven: slots 10–16, 19–25 and 28–34.
        int PLAYERS_PER_PAGE = 21;
        // Example with 50 players: page 3 starts at 42 and ends at min(63, 50) = 50, showing 8
        // players. totalPages is ceil(50 / 21.0) = 3.
        int startIndex = (page - 1) * PLAYERS_PER_PAGE;
        int endIndex = Math.min(startIndex + PLAYERS_PER_PAGE, players.size());
        int totalPages = Math.max(1, (int) Math.ceil((double) players.size() / PLAYERS_PER_PAGE));
        
        GUIBuilder builder = new GUIBuilder(plugin, player)
                .title("&b&l★ &3&lStatistics Dashboard &b&l★ &7(" + page + "/" + totalPages + ")")
                .size(6)
                .fillBorder("CYAN_STAINED_GLASS_PANE");
        
        // Server overview
        builder.item(4, "EMERALD_BLOCK",
                "&a&l◆ Server Overview",
                null,
                "&7━━━━━━━━━━━━━━━━━",
                "&bOnline: &f" + playerCount + " players",
                "&aBot: &f" + (bot ? "✓ Connected" : "✗ Disconnected"),
                "&7━━━━━━━━━━━━━━━━━");
        
        // Player stats grid
        int slot = 10;
        // A page past the end gives startIndex ≥ endIndex, so the grid stays empty.
        for (int i = startIndex; i < endIndex && i < players.size(); i++) {
            IDSPlayer targetPlayer = players.get(i);
            String playerName = targetPlayer.getName();
            String uuid = targetPlayer.getUniqueId();
            
            // Get linked Discord ID
            String discordID = plugin.getCore().getDatabase().getPlayerDiscordID(uuid);
            boolean isLinked = discordID != null && !discordID.isEmpty();
            
            // Get player stats summary
            List<PlayerStats> allStats = plugin.getCore().getDatabase().getAllPlayerStats(uuid);
            // Summed over every PlayerStats row returned for the player; an empty list yields
            // zeros.
            int totalMessages = allStats.stream().mapToInt(PlayerStats::getMessagesSent).sum();
            int totalVoiceMinutes = allStats.stream().mapToInt(PlayerStats::getMinutesInVoice).sum();
            int totalReactions = allStats.stream().mapToInt(PlayerStats::getReactionsReceived).sum();
            
            // Totals and link state are captured when the menu is built for the chat printout;
            // only the server name is read again on click.
            builder.item(slot, isLinked ? "LIME_WOOL" : "RED_WOOL",
                    (isLinked ? "&a" : "&c") + playerName,
                    (clicker) -> {
                        // View detailed stats
                        MessageBuilder.create(plugin)
                                .text("&6━━━━ Stats for &e" + playerName + " &6━━━━")
                                .sendTo(clicker);
                        
                        MessageBuilder.create(plugin)
                                .text("&bServer: &f" + targetPlayer.getServerName())
                                .sendTo(clicker);
                        
                        MessageBuilder.create(plugin)
                                .text("&bLinked: &f" + (isLinked ? "✓ Yes (" + discordID + ")" : "✗ No"))
                                .sendTo(clicker);
                        
                        MessageBuilder.create(plugin)
                                .text("&7━━━━━━━━━━━━━━━━━")
                                .sendTo(clicker);
                        
                        MessageBuilder.create(plugin)
                                .text("&eMessages: &f" + totalMessages)
                                .sendTo(clicker);
                        
                        MessageBuilder.create(plugin)
                                .text("&dVoice Minutes: &f" + totalVoiceMinutes)
                                .sendTo(clicker);
                        
                        MessageBuilder.create(plugin)
                                .text("&6Reactions: &f" + totalReactions)
                                .sendTo(clicker);
                    },
                    "&7Link: &f" + (isLinked ? "✓ Linked" : "✗ Not Linked"),
                    "&7Messages: &f" + totalMessages,
                    "&7Voice: &f" + totalVoiceMinutes + "m",
                    "&7Reactions: &f" + totalReactions,
                    "",
                    "&e▸ Click for details");
            
            slot++;
            // After slot 16 comes 17, which is 8 mod 9, so it jumps to 19, skipping both border
            // columns.
            if ((slot % 9) == 8) slot += 2;
        }
        
        // Navigation
        if (totalPages > 1) {
            // Previous and next rebuild the whole dashboard, repeating every database lookup for
            // the new page.
            builder.navigationButtons(
                    (clicker) -> openDashboard(clicker, page - 1),
                    (clicker) -> openDashboard(clicker, page + 1),
                    page,
                    totalPages
            );
        }
        
        builder.backButton((clicker) -> new AdminPanelGUI(plugin).openMainMenu(clicker));
        builder.buildAndOpen();
    }
}
