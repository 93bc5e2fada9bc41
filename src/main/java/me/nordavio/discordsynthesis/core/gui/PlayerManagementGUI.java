/*
 * Builds the admin player-management menus: a paged, filterable grid of online players and an
 * action menu for each player. openPlayerList gathers online players and drops those that don't
 * match the PlayerFilter by looking up each one's Discord id. It then slices the result into pages
 * of 28 and shows link status and summed stats on each head. Clicking a head opens
 * openPlayerActions, which reads the same data again and offers a stat reset and an unlink. Both
 * run through plugin.scheduleTask and end by reopening the action menu.
 */
package me.nordavio.discordsynthesis.core.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.database.models.PlayerStats;
import me.nordavio.discordsynthesis.core.util.MessageBuilder;
import me.nordavio.discordsynthesis.core.util.PermissionGuard;

/**
 * GUI for managing and viewing player statistics
 */
public class PlayerManagementGUI {
    
    private final IDiscordSynthesis plugin;
    
    public PlayerManagementGUI(IDiscordSynthesis plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Opens the player list
     * @param page Current page number (1-indexed)
     * @param filter Filter type
     */
    public void openPlayerList(IDSPlayer player, int page, PlayerFilter filter) {
        // When the permission check fails, the method stops here and nothing is built or opened.
        if (!PermissionGuard.checkPermission(plugin, player, "discordsynthesis.gui.playermanagement")) {
            return;
        }
        
        List<IDSPlayer> players = new ArrayList<>();
        // The lambda must return a value, so it returns null; only its side effect of filling the
        // list is used.
        plugin.executeOnOnlinePlayers(p -> {
            players.add(p);
            return null;
        });
        
        // Apply filter
        List<IDSPlayer> filteredPlayers = players.stream()
                .filter(p -> {
                    // One database lookup per online player on each open, filter change and
                    // refresh; an empty id counts as unlinked, just like null.
                    String discordID = plugin.getCore().getDatabase().getPlayerDiscordID(p.getUniqueId());
                    boolean isLinked = discordID != null && !discordID.isEmpty();
                    
                    // The switch expression has no default, so a new PlayerFilter constant needs a
                    // case here and in the title switch below to compile.
                    return switch (filter) {
                        case ALL -> true;
                        case LINKED -> isLinked;
                        case UNLINKED -> !isLinked;
                    };
                })
                .collect(Collectors.toList());
        
        // 28 is four inner rows of seven slots: 10–16, 19–25, 28–34 and 37–43 in the six-row menu.
        int PLAYERS_PER_PAGE = 28;
        // Pages are 1-indexed: page 2 starts at index 28, and endIndex is capped, so with 30
        // players page 2 shows indices 28 and 29.
        int startIndex = (page - 1) * PLAYERS_PER_PAGE;
        int endIndex = Math.min(startIndex + PLAYERS_PER_PAGE, filteredPlayers.size());
        // Example: 30 players gives ceil(30 / 28.0) = 2 pages; zero players still gives 1, so the
        // title reads 1/1.
        int totalPages = Math.max(1, (int) Math.ceil((double) filteredPlayers.size() / PLAYERS_PER_PAGE));
        
        String filterName = switch (filter) {
            case ALL -> "All";
            case LINKED -> "Linked";
            case UNLINKED -> "Unlinked";
        };
        
        GUIBuilder builder = new GUIBuilder(plugin, player)
                .title("&3&l✦ &b&l" + filterName + " Players &3&l✦ &7(" + page + "/" + totalPages + ")")
                .size(6)
                .fillBorder("LIGHT_BLUE_STAINED_GLASS_PANE");
        
        // Filter buttons
        builder.item(1, "EMERALD",
                "&a&lAll Players",
                (clicker) -> openPlayerList(clicker, 1, PlayerFilter.ALL),
                "&7Show all online players",
                "",
                "&bTotal: &f" + players.size(),
                "",
                filter == PlayerFilter.ALL ? "&a✓ Active" : "&e▸ Click to view");
        
        // Each filter button reopens at page 1, because the current page may not exist in the
        // newly filtered list.
        builder.item(3, "LIME_WOOL",
                "&a&lLinked Only",
                (clicker) -> openPlayerList(clicker, 1, PlayerFilter.LINKED),
                "&7Show only linked players",
                "",
                filter == PlayerFilter.LINKED ? "&a✓ Active" : "&e▸ Click to view");
        
        builder.item(5, "RED_WOOL",
                "&c&lUnlinked Only",
                (clicker) -> openPlayerList(clicker, 1, PlayerFilter.UNLINKED),
                "&7Show only unlinked players",
                "",
                filter == PlayerFilter.UNLINKED ? "&a✓ Active" : "&e▸ Click to view");
        
        // Refresh keeps the page and filter but rebuilds everything from fresh player and database
        // data.
        builder.item(7, "REDSTONE_TORCH",
                "&c&l⟳ Refresh",
                (clicker) -> openPlayerList(clicker, page, filter),
                "&7Refresh the player list",
                "",
                "&e▸ Click to refresh");
        
        // Display players
        int slot = 10;
        // If the page is past the last one, startIndex is at least endIndex and the grid stays
        // empty.
        for (int i = startIndex; i < endIndex && i < filteredPlayers.size(); i++) {
            IDSPlayer targetPlayer = filteredPlayers.get(i);
            String playerName = targetPlayer.getName();
            String uuid = targetPlayer.getUniqueId();
            String serverName = targetPlayer.getServerName();
            
            // Get player info
            String discordID = plugin.getCore().getDatabase().getPlayerDiscordID(uuid);
            // The id is fetched again here rather than reused from the filter step, so a link
            // change in between is seen.
            boolean isLinked = discordID != null && !discordID.isEmpty();
            
            // Get stats
            List<PlayerStats> allStats = plugin.getCore().getDatabase().getAllPlayerStats(uuid);
            // The player's PlayerStats rows are summed; an empty list gives 0.
            int totalMessages = allStats.stream().mapToInt(PlayerStats::getMessagesSent).sum();
            int totalVoiceMinutes = allStats.stream().mapToInt(PlayerStats::getMinutesInVoice).sum();
            
            String skullMaterial = isLinked ? "PLAYER_HEAD" : "SKELETON_SKULL";
            
            // Linked players get a PLAYER_HEAD and a green name, others a SKELETON_SKULL. The
            // Discord line shows at most the first 18 characters of the id followed by "...", and
            // is blank when unlinked.
            builder.item(slot, skullMaterial,
                    (isLinked ? "&a" : "&7") + playerName,
                    (clicker) -> openPlayerActions(clicker, targetPlayer),
                    "&7Server: &f" + serverName,
                    "&7Link: &f" + (isLinked ? "✓ Linked" : "✗ Not Linked"),
                    isLinked ? "&7Discord: &f" + discordID.substring(0, Math.min(18, discordID.length())) + "..." : "",
                    "&7Messages: &f" + totalMessages,
                    "&7Voice: &f" + totalVoiceMinutes + "m",
                    "",
                    "&e▸ Click for actions");
            
            slot++;
            // Same border skip as elsewhere: after slot 16 the slot becomes 17, which is 8 mod 9,
            // so it moves to 19.
            if ((slot % 9) == 8) slot += 2;
        }
        
        // Navigation
        if (totalPages > 1) {
            // The handlers pass page − 1 and page + 1; navigationButtons also receives page and
            // totalPages.
            builder.navigationButtons(
                    (clicker) -> openPlayerList(clicker, page - 1, filter),
                    (clicker) -> openPlayerList(clicker, page + 1, filter),
                    page,
                    totalPages
            );
        }
        
        builder.backButton((clicker) -> new AdminPanelGUI(plugin).openMainMenu(clicker));
        builder.buildAndOpen();
    }
    
    /**
     * Opens player action menu
     */
    private void openPlayerActions(IDSPlayer player, IDSPlayer targetPlayer) {
        // Everything below is read once when the menu opens. The View Full Stats handler prints
        // these captured totals without querying again.
        String playerName = targetPlayer.getName();
        String uuid = targetPlayer.getUniqueId();
        String discordID = plugin.getCore().getDatabase().getPlayerDiscordID(uuid);
        boolean isLinked = discordID != null && !discordID.isEmpty();
        
        List<PlayerStats> allStats = plugin.getCore().getDatabase().getAllPlayerStats(uuid);
        int totalMessages = allStats.stream().mapToInt(PlayerStats::getMessagesSent).sum();
        int totalVoiceMinutes = allStats.stream().mapToInt(PlayerStats::getMinutesInVoice).sum();
        // Reactions are summed only in this menu, not in the list view.
        int totalReactions = allStats.stream().mapToInt(PlayerStats::getReactionsReceived).sum();
        
        GUIBuilder builder = new GUIBuilder(plugin, player)
                .title("&b&l◆ &3&l" + playerName + " &b&l◆")
                .size(4)
                .fillBorder("CYAN_STAINED_GLASS_PANE");
        
        // Player info
        builder.item(13, "PLAYER_HEAD",
                "&b" + playerName,
                null,
                "&7Server: &f" + targetPlayer.getServerName(),
                "&7Link Status: &f" + (isLinked ? "✓ Linked" : "✗ Not Linked"),
                isLinked ? "&7Discord: &f" + discordID : "",
                "&7━━━━━━━━━━━━━━━━━",
                "&eMessages: &f" + totalMessages,
                "&dVoice Minutes: &f" + totalVoiceMinutes,
                "&6Reactions: &f" + totalReactions);
        
        // View full stats
        builder.item(20, "BOOK",
                "&e&l◆ View Full Stats",
                (clicker) -> {
                    // Show detailed stats
                    MessageBuilder.create(plugin)
                            .text("&6━━━━ Full Stats for &e" + playerName + " &6━━━━")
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
                    
                    MessageBuilder.create(plugin)
                            .text("&7Use &f/ds stats " + playerName + " &7for more")
                            .sendTo(clicker);
                },
                "&7View detailed statistics",
                "&7for this player",
                "",
                "&e▸ Click to view");
        
        // Reset player stats
        builder.item(22, "TNT",
                "&c&l◆ Reset Stats",
                (clicker) -> plugin.scheduleTask(() -> {
                    // Runs inside plugin.scheduleTask, so the reset, the message and the reopening
                    // happen when the scheduler runs the task, not in the click handler. Reopening
                    // rereads the database, so the info item shows the reset totals.
                    plugin.getCore().getDatabase().resetPlayerStats(uuid);
                    MessageBuilder.create(plugin)
                            .text("&a✓ Reset all stats for &e" + playerName)
                            .sendTo(clicker);
                    openPlayerActions(clicker, targetPlayer);
                }),
                "&7Reset all statistics",
                "&7for this player",
                "",
                "&c⚠ This cannot be undone",
                "",
                "&e▸ Click to reset");
        
        // Unlink Discord if linked
        if (isLinked) {
            // The unlink button exists only for linked players. After removeDiscordID the reopened
            // menu finds no id and shows the gray placeholder instead.
            builder.item(24, "BARRIER",
                    "&c&l◆ Unlink Account",
                    (clicker) -> plugin.scheduleTask(() -> {
                        plugin.getCore().getDatabase().removeDiscordID(uuid);
                        MessageBuilder.create(plugin)
                                .text("&a✓ Unlinked Discord account for &e" + playerName)
                                .sendTo(clicker);
                        openPlayerActions(clicker, targetPlayer);
                    }),
                    "&7Unlink Discord account",
                    "&7from this player",
                    "",
                    "&c⚠ This cannot be undone",
                    "",
                    "&e▸ Click to unlink");
        } else {
            // When there is nothing to unlink, slot 24 gets a pane with a null handler and only
            // blank lore lines.
            builder.item(24, "GRAY_STAINED_GLASS_PANE",
                    "&7Not Linked",
                    null,
                    "&7Player is not linked",
                    "",
                    "",
                    "",
                    "",
                    "");
        }
        
        // Back always returns to page 1 with the ALL filter, not the page and filter the player
        // came from.
        builder.backButton((clicker) -> openPlayerList(clicker, 1, PlayerFilter.ALL));
        builder.buildAndOpen();
    }
    
    /**
     * Player filter types
     */
    public enum PlayerFilter {
        /**
         * ALL keeps every player; LINKED and UNLINKED split on whether the stored Discord id is
         * non-null and non-empty.
         */
        ALL,
        LINKED,
        UNLINKED
    }
}
