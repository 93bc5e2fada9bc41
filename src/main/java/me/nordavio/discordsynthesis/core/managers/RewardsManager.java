package me.nordavio.discordsynthesis.core.managers;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nordavio.discordsynthesis.core.IDSPlayer;
import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.constants.Modules;
import me.nordavio.discordsynthesis.core.database.models.ClaimedReward;
import me.nordavio.discordsynthesis.core.database.models.PlayerStats;
import me.nordavio.discordsynthesis.core.lifecycle.Lifecycle;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;
import me.nordavio.discordsynthesis.core.util.ModuleGuard;
import me.nordavio.discordsynthesis.core.util.PlaceholderEngine;

/**
 * Handles rewards based on Discord interactions.
 * <p>
 * Features:
 * - Message count-based rewards (text messages sent)
 * - Voice channel time-based rewards (minutes in voice)
 * - Link/unlink rewards
 * - Periodic reward checking
 * <p>
 * Reward types:
 * - Text: Awarded based on total messages sent
 * - Voice: Awarded based on total minutes in voice channels
 * - Link: Awarded when player links Discord account
 * - Unlink: Awarded when player unlinks Discord account
 */
public class RewardsManager implements Lifecycle {

    private final IDiscordSynthesis plugin;
    private final ConfigUtil config;
    /**
     * Key is playerUuid_channelId; a plain HashMap, so join and leave callbacks should share a thread.
     */
    private final Map<String, Instant> joinTimes = new HashMap<>();
    private PlaceholderEngine placeholderEngine;
    private boolean checkScheduled;

    public RewardsManager(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        this.config = new ConfigUtil(plugin);
    }

    @Override
    public void initialize() {
        // Get placeholder engine from registry
        this.placeholderEngine = plugin.getCore().getManagerRegistry()
                .require(PlaceholderEngine.class);

        // Schedule periodic reward check
        if (ModuleGuard.isEnabled(plugin, Modules.REWARDS) && !checkScheduled) {
            // The period is read once here; a reload keeps this task and does not add another.
            checkScheduled = true;
            plugin.scheduleRepeatingTask(() -> plugin.executeOnAllPlayers(p -> {
                plugin.getCore().getLoggingManager().log("Checking all rewards");
                checkRewards(p);
                return null;
            }), config.rewards().getRewardCheckPeriod());
        }
    }

    @Override
    public void shutdown() {
        // Clean up the join times
        joinTimes.clear();
    }

    @Override
    public void reload() {
        // Clear cached join times and re-initialize
        shutdown();
        // Join times are cleared, so users already in voice earn nothing for the current session.
        initialize();
    }

    /**
     * Check all player rewards to see if they should get any
     *
     * @param player The player.
     */
    public void checkRewards(IDSPlayer player) {
        if (!ModuleGuard.isEnabled(plugin, Modules.REWARDS)) return;

        plugin.getCore().getLoggingManager().log("Checking rewards for Player ( " + player.getName() + " )");

        // Get stats.
        List<PlayerStats> stats = plugin.getCore().getDatabase().getAllPlayerStats(player.getUniqueId());

        // Get the totals across all channels
        int messages = stats.stream().mapToInt(PlayerStats::getMessagesSent).sum();
        int minutesInVc = stats.stream().mapToInt(PlayerStats::getMinutesInVoice).sum();

        plugin.getCore().getLoggingManager().log("Stats: Messages sent: " + messages + ", Minutes in vc: " + minutesInVc);

        // Fetch claimed rewards
        List<ClaimedReward> claimedRewards = plugin.getCore().getDatabase().getPlayerClaimedRewards(player.getUniqueId());

        // Messages sent rewards
        for (String messageReq : config.rewards().getTextMessageRewards().keySet()) {
            // The id includes the command text, so editing a reward's command makes it claimable
            // again.
            String id = "text" + messageReq + "-" + config.rewards().getTextMessageRewards().get(messageReq);

            // Check if the player have actually earned the reward and have not claimed it before
            if (claimedRewards.stream().anyMatch(reward -> reward.getRewardID().equals(id))) continue;
            // Keys must be integer strings; a non-number throws and stops the remaining rewards.
            if (Integer.parseInt(messageReq) > messages) continue;

            plugin.getCore().getLoggingManager().log("Player ( " + player.getName() + " ) earned reward: " + id);
            // The claim is recorded before dispatch, so a failing command is never retried.
            plugin.getCore().getDatabase().addClaimedReward(player.getUniqueId(), id);

            // Execute the reward command.
            String command = placeholderEngine.builder()
                    .player(player)
                    .custom("count", messageReq)
                    .replace(config.rewards().getTextMessageRewards().get(messageReq));
            plugin.dispatchCommand(command);
        }

        // Voice minutes rewards
        for (String voiceReq : config.rewards().getVoiceMessageRewards().keySet()) {
            String id = "voice" + voiceReq + "-" + config.rewards().getVoiceMessageRewards().get(voiceReq);

            // Check if the player have actually earned the reward and have not claimed it before
            if (claimedRewards.stream().anyMatch(reward -> reward.getRewardID().equals(id))) continue;
            if (Integer.parseInt(voiceReq) > minutesInVc) continue;

            plugin.getCore().getLoggingManager().log("Player ( " + player.getName() + " ) earned reward: " + id);
            plugin.getCore().getDatabase().addClaimedReward(player.getUniqueId(), id);

            // Execute the reward command.
            String command = placeholderEngine.builder()
                    .player(player)
                    .custom("count", voiceReq)
                    .replace(config.rewards().getVoiceMessageRewards().get(voiceReq));
            plugin.dispatchCommand(command);

        }
    }

    /**
     * Update player stats when a message is sent, called when sending a text message.
     *
     * @param playerUuid The linked player's UUID.
     * @param channelId The Discord channel id.
     */
    public void onMessageSent(String playerUuid, String channelId) {
        PlayerStats stats = plugin.getCore().getDatabase().getPlayerStats(playerUuid, channelId);

        // Update the player's message count.
        stats.setMessagesSent(stats.getMessagesSent() + 1);
        plugin.getCore().getDatabase().setPlayerStats(stats);
    }

    /**
     * Called when a user joins a voice channel.
     *
     * @param playerUuid The linked player's UUID.
     * @param channelId The Discord channel id.
     */
    public void onJoinVoiceChannel(String playerUuid, String channelId) {
        // A second join on the same channel overwrites the earlier start time.
        joinTimes.put(playerUuid + "_" + channelId, Instant.now());
    }

    /**
     * Called when a user leaves a voice channel, this is after {@link #onJoinVoiceChannel(String, String)} is called.
     *
     * @param playerUuid The linked player's UUID.
     * @param channelId The Discord channel id.
     */
    public void onLeaveVoiceChannel(String playerUuid, String channelId) {
        String key = playerUuid + "_" + channelId;
        Instant joinedAt = joinTimes.remove(key);

        // A leave without a recorded join, such as after a reload, is ignored.
        if (joinedAt != null) {
            // Get the minutes in vc since join
            int minutesSpent = (int) Duration.between(joinedAt, Instant.now()).toMinutes();

            // Update the player stats
            PlayerStats stats = plugin.getCore().getDatabase().getPlayerStats(playerUuid, channelId);
            stats.setMinutesInVoice(stats.getMinutesInVoice() + minutesSpent);
            plugin.getCore().getDatabase().setPlayerStats(stats);
        }
    }

    /**
     * Called when a player links their account.
     *
     * @param player The player that linked.
     */
    public void onPlayerLink(IDSPlayer player) {
        if (!ModuleGuard.isEnabled(plugin, Modules.REWARDS)) return;

        plugin.getCore().getLoggingManager().log("Executing link rewards for player: " + player.getName());

        // Link rewards have no claim record, so relinking runs them again.
        for (String reward : config.rewards().getLinkRewards()) {
            String command = placeholderEngine.builder()
                    .player(player)
                    .replace(reward);
            plugin.dispatchCommand(command);
            plugin.getCore().getLoggingManager().log("Executed link reward command: " + command);
        }
    }

    /**
     * Called when a player un-links their account.
     *
     * @param player The player that unlinked.
     */
    public void onPlayerUnlink(IDSPlayer player) {
        if (!ModuleGuard.isEnabled(plugin, Modules.REWARDS)) return;

        plugin.getCore().getLoggingManager().log("Executing unlink rewards for player: " + player.getName());

        for (String reward : config.rewards().getUnlinkRewards()) {
            String command = placeholderEngine.builder()
                    .player(player)
                    .replace(reward);
            plugin.dispatchCommand(command);
            plugin.getCore().getLoggingManager().log("Executed unlink reward command: " + command);
        }
    }

}
