/*
 * Turns item, inventory and ender chest tokens in a chat message into registry placeholders and
 * builds one display record per token for later image rendering. process finds the sender online
 * first by UUID, then by name, and returns the message unchanged with no records if neither lookup
 * succeeds. Three passes run in fixed order on the progressively rewritten text, each gated by a
 * config flag. All passes share one position counter, so "[inv] [item]" gives the item record
 * position 0 and the inventory record 1. Each record is registered before its placeholder is
 * written, and the same records are returned in ProcessResult.
 */
package me.nordavio.discordsynthesis.core.interactivechat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.configuration.FeaturesConfig;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Processes placeholder patterns in chat messages.
 * Replaces patterns like [item], [inventory], [enderchest] with image placeholders.
 */
public class PlaceholderProcessor {

    // Pattern matches: <chat=uuid:[item]:> or just [item]
    private static final Pattern ITEM_PATTERN = Pattern.compile(
            "(?:<chat=[0-9a-f\\-]+:\\[item]:>|\\[item])", Pattern.CASE_INSENSITIVE);

    /**
     * Matches [inv] or [inventory] in any case, either bare or wrapped as <chat=hex-or-dash
     * id:[...]:>.
     */
    private static final Pattern INVENTORY_PATTERN = Pattern.compile(
            "(?:<chat=[0-9a-f\\-]+:\\[inv(?:entory)?]:>|\\[inv(?:entory)?])", Pattern.CASE_INSENSITIVE);

    /**
     * Matches [echest] or [enderchest] in any case, bare or wrapped the same way.
     */
    private static final Pattern ENDERCHEST_PATTERN = Pattern.compile(
            "(?:<chat=[0-9a-f\\-]+:\\[e(?:nder)?chest]:>|\\[e(?:nder)?chest])", Pattern.CASE_INSENSITIVE);

    private final IDiscordSynthesis plugin;
    /**
     * Supplies the ids and placeholder text, and keeps each record for later lookup by id.
     */
    private final DisplayDataRegistry registry;
    private final ConfigUtil config;

    public PlaceholderProcessor(IDiscordSynthesis plugin, DisplayDataRegistry registry) {
        this.plugin = plugin;
        this.registry = registry;
        this.config = new ConfigUtil(plugin);
    }

    /**
     * Result of processing placeholders.
     */
    public static class ProcessResult {
        private final String message;
        private final List<ImageDisplayData> displayData;

        public ProcessResult(String message, List<ImageDisplayData> displayData) {
            this.message = message;
            this.displayData = displayData;
        }

        public String getMessage() {
            return message;
        }

        public List<ImageDisplayData> getDisplayData() {
            return displayData;
        }

        /**
         * False when the sender is not online, every placeholder flag is off, or no token matched.
         */
        public boolean hasDisplayData() {
            return !displayData.isEmpty();
        }
    }

    /**
     * Processes a message for placeholders.
     *
     * @param player  the player sending the message
     * @param message the original message
     * @return the processed result with replaced placeholders
     */
    public ProcessResult process(IDSPlayer player, String message) {
        FeaturesConfig.InteractiveChat interactiveConfig = config.features().getInteractiveChat();
        List<ImageDisplayData> displayDataList = new ArrayList<>();
        String result = message;
        // Incremented by every record in all three passes, never reset between them.
        int position = 0;

        // Get the Bukkit Player from IDSPlayer
        Player bukkitPlayer = null;
        try {
            String minecraftUuid = player.getUniqueId();
            if (minecraftUuid != null && !minecraftUuid.isEmpty()) {
                // Bukkit.getPlayer(UUID) finds only online players; a malformed string throws
                // IllegalArgumentException, which is caught below.
                bukkitPlayer = Bukkit.getPlayer(UUID.fromString(minecraftUuid));
            }
        } catch (IllegalArgumentException e) {
            // UUID was invalid
        }
        // The name lookup also runs when the UUID is blank, malformed, or not online.
        if (bukkitPlayer == null) {
            // Try getting by name as fallback
            bukkitPlayer = Bukkit.getPlayer(player.getName());
        }
        if (bukkitPlayer == null) {
            return new ProcessResult(message, displayDataList);
        }

        UUID playerUuid = bukkitPlayer.getUniqueId();
        String playerName = bukkitPlayer.getName();

        // Process [item]
        if (interactiveConfig.isEnableItemPlaceholder()) {
            Matcher matcher = ITEM_PATTERN.matcher(result);
            StringBuffer sb = new StringBuffer();

            while (matcher.find()) {
                // Read again for each match, so every [item] token in one message gets its own id
                // and record.
                ItemStack item = bukkitPlayer.getInventory().getItemInMainHand();
                if (item != null && item.getType() != Material.AIR) {
                    int id = registry.generateId();

                    // The item record holds a clone of the held stack, while the inventory and
                    // ender chest records below are given the inventory objects themselves.
                    ImageDisplayData displayData = new ImageDisplayData.Builder()
                            .id(id)
                            .playerUuid(playerUuid)
                            .playerName(playerName)
                            .position(position++)
                            .type(ImageDisplayType.ITEM)
                            .title(getItemDisplayName(item))
                            .itemStack(item.clone())
                            .build();

                    displayDataList.add(displayData);
                    registry.register(displayData);

                    String replacement = registry.createPlaceholder(id);
                    // quoteReplacement keeps any '$' or '\' in the placeholder literal; an empty
                    // hand deletes the token instead.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
                } else {
                    // No item in hand, remove the placeholder
                    matcher.appendReplacement(sb, "");
                }
            }
            // Copies the text after the last match, so the next pass sees the whole rewritten
            // message.
            matcher.appendTail(sb);
            result = sb.toString();
        }

        // Process [inventory]
        if (interactiveConfig.isEnableInventoryPlaceholder()) {
            Matcher matcher = INVENTORY_PATTERN.matcher(result);
            StringBuffer sb = new StringBuffer();

            while (matcher.find()) {
                // Each match creates a new record and id even when several tokens name the same
                // inventory.
                PlayerInventory inventory = bukkitPlayer.getInventory();
                int id = registry.generateId();

                ImageDisplayData displayData = new ImageDisplayData.Builder()
                        .id(id)
                        .playerUuid(playerUuid)
                        .playerName(playerName)
                        .position(position++)
                        .type(ImageDisplayType.INVENTORY)
                        .title(playerName + "'s Inventory")
                        .inventory(inventory)
                        .build();

                displayDataList.add(displayData);
                registry.register(displayData);

                String replacement = registry.createPlaceholder(id);
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
            matcher.appendTail(sb);
            result = sb.toString();
        }

        // Process [enderchest]
        if (interactiveConfig.isEnableEnderChestPlaceholder()) {
            Matcher matcher = ENDERCHEST_PATTERN.matcher(result);
            StringBuffer sb = new StringBuffer();

            while (matcher.find()) {
                // Ender chest contents are taken from the same resolved player as the other
                // passes.
                Inventory enderChest = bukkitPlayer.getEnderChest();
                int id = registry.generateId();

                ImageDisplayData displayData = new ImageDisplayData.Builder()
                        .id(id)
                        .playerUuid(playerUuid)
                        .playerName(playerName)
                        .position(position++)
                        .type(ImageDisplayType.ENDERCHEST)
                        .title(playerName + "'s Ender Chest")
                        .inventory(enderChest)
                        .build();

                displayDataList.add(displayData);
                registry.register(displayData);

                String replacement = registry.createPlaceholder(id);
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            }
            matcher.appendTail(sb);
            result = sb.toString();
        }

        return new ProcessResult(result, displayDataList);
    }

    /**
     * Prefers a custom display name. Otherwise DIAMOND_SWORD becomes "DIAMOND SWORD" and then
     * "Diamond Sword".
     */
    private String getItemDisplayName(ItemStack item) {
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            return item.getItemMeta().getDisplayName();
        }
        return capitalize(item.getType().name().replace("_", " "));
    }

    private String capitalize(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        // Splitting on single spaces leaves empty words where spaces repeat; they are skipped, so
        // "A__B" gives "A B". The trailing space from the last word is trimmed.
        String[] words = str.toLowerCase().split(" ");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                result.append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1))
                        .append(" ");
            }
        }
        return result.toString().trim();
    }
}
