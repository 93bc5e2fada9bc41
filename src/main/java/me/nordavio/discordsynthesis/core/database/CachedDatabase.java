/*
 * Keeps in-memory copies of player links, groups, permissions, roles, per-channel stats and
 * claimed rewards in front of a Database. Report and ban calls are not cached and pass straight
 * through. Reads check the cache first, fall back to the database and keep what they load. Writes
 * go to the database first and then patch or drop the cached entries. load must run before use: it
 * loads the database and then schedules reSyncCache, which replaces each cache with fresh database
 * contents on a repeating timer.
 */
package me.nordavio.discordsynthesis.core.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.Report;
import me.nordavio.discordsynthesis.core.database.models.ClaimedReward;
import me.nordavio.discordsynthesis.core.database.models.DBPlayer;
import me.nordavio.discordsynthesis.core.database.models.PlayerStats;
import me.nordavio.discordsynthesis.core.models.BanRecord;
import me.nordavio.discordsynthesis.core.util.ConfigUtil;

public class CachedDatabase {

    private final IDiscordSynthesis plugin;
    private final Database database;

    /**
     * Keyed by player ID. Filled lazily by the getters, overwritten by the setters and replaced
     * outright by reSyncCache.
     */
    private Map<String, List<String>> playerGroupsCache = new ConcurrentHashMap<>();
    private Map<String, List<String>> playerPermissionsCache = new ConcurrentHashMap<>();
    private Map<String, List<String>> playerRolesCache = new ConcurrentHashMap<>();
    /**
     * Plain lists scanned linearly by every lookup; reSyncCache swaps in new list objects rather
     * than clearing these.
     */
    private List<DBPlayer> playersData = new ArrayList<>();
    private List<PlayerStats> playerStats = new ArrayList<>();
    private List<ClaimedReward> playerClaimedRewards = new ArrayList<>();

    public CachedDatabase(IDiscordSynthesis plugin, Database database) {
        this.plugin = plugin;
        this.database = database;
    }

    public void reSyncCache() {
        plugin.getCore().getLoggingManager().log("Re-Syncing Cache!");
        // Each assignment points the field at the object the database returns, so a caller still
        // holding a previously returned list keeps the old data.
        playerGroupsCache = this.database.getPlayerGroupsMap();
        playerPermissionsCache = this.database.getPlayerPermissionsMap();
        playerRolesCache = this.database.getPlayerRolesMap();

        playersData = this.database.getAllPlayers();
        playerStats = this.database.getAllPlayerStats();
        playerClaimedRewards = this.database.getAllClaimedRewards();
        plugin.getCore().getLoggingManager().log("Sync completed");
    }

    public void load() {
        // The database is loaded before the timer is scheduled, so no resync can query it before
        // its own load has run.
        this.database.load();

        ConfigUtil config = new ConfigUtil(plugin);

        // The interval comes from the core config and is passed unchanged, so its unit is whatever
        // scheduleRepeatingTask expects.
        plugin.scheduleRepeatingTask(this::reSyncCache, config.core().getCachedDatabaseSyncTimer());
    }

    public void close() {
        this.database.close();
    }

    public String getPlayerDiscordIDFromName(String name) {
        // The first case-insensitive name match wins. With no match, or while playersData is still
        // empty, the result is an empty string, not null.
        final Optional<DBPlayer> optional = this.playersData.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst();

        if (optional.isPresent()) {
            return optional.get().getDiscordId();
        }

        return "";
    }

    public String getPlayerDiscordID(String uuid) {
        // UUIDs compare ignoring case, so upper- and lower-case spellings of the same UUID both
        // match.
        final Optional<DBPlayer> optional = this.playersData.stream().filter(player -> player.getUUID().equalsIgnoreCase(uuid)).findFirst();

        if (optional.isPresent()) {
            return optional.get().getDiscordId();
        }

        return "";
    }

    public String getPlayerUUIDFromDiscordID(String discordId) {
        // Discord IDs go through the same case-insensitive scan; if several players share one ID,
        // the first in list order is returned.
        final Optional<DBPlayer> optional = this.playersData.stream().filter(player -> player.getDiscordId().equalsIgnoreCase(discordId)).findFirst();

        if (optional.isPresent()) {
            return optional.get().getUUID();
        }

        return "";
    }

    public String getPlayerUUIDFromName(String name) {
        final Optional<DBPlayer> optional = this.playersData.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst();

        if (optional.isPresent()) {
            return optional.get().getUUID();
        }

        return "";
    }

    public String getPlayerNameFromUUID(String uuid) {
        final Optional<DBPlayer> optional = this.playersData.stream().filter(player -> player.getUUID().equalsIgnoreCase(uuid)).findFirst();

        if (optional.isPresent()) {
            return optional.get().getName();
        }

        return "";
    }

    public List<String> getPlayerGroups(String playerID) {
        // containsKey is tested rather than a null result from get, so a cached empty list still
        // counts as a hit and skips the database.
        if (playerGroupsCache.containsKey(playerID)) {
            return playerGroupsCache.get(playerID);
        }

        final List<String> groups = this.database.getPlayerGroups(playerID);
        // The database result is cached as-is and served until setPlayerGroups or reSyncCache
        // replaces it.
        playerGroupsCache.put(playerID, groups);

        return groups;
    }

    public List<String> getPlayerPermissions(String playerID) {
        if (playerPermissionsCache.containsKey(playerID)) {
            return playerPermissionsCache.get(playerID);
        }

        final List<String> permissions = this.database.getPlayerPermissions(playerID);
        playerPermissionsCache.put(playerID, permissions);

        return permissions;
    }

    public List<String> getPlayerRoles(String playerID) {
        if (playerRolesCache.containsKey(playerID)) {
            return playerRolesCache.get(playerID);
        }

        final List<String> roles = this.database.getPlayerRoles(playerID);
        playerRolesCache.put(playerID, roles);

        return roles;
    }

    /**
     * A cache hit needs an exact match on both player and channel; on a miss all of the player's
     * database rows replace the cached ones, so the cache holds every channel of a player or none,
     * but the zeroed default for a channel with no row is returned and never cached.
     */
    public PlayerStats getPlayerStats(String playerID, String channelID) {
        if (this.playerStats.stream().anyMatch(playerStat -> playerStat.getPlayerID().equals(playerID) && playerStat.getChannelID().equals(channelID))) {
            return this.playerStats.stream().filter(playerStat -> playerStat.getPlayerID().equals(playerID) && playerStat.getChannelID().equals(channelID)).findFirst().get();
        } else {
            // Example: the cache holds rows for player P in channels A and B, and P is asked for
            // in channel C. That misses, so P's rows are reloaded; if the database has no C row, a
            // new PlayerStats(P, C, 0, 0) with zero reactions is returned.
            List<PlayerStats> stats = this.database.getPlayerStats(playerID);
            // Removing before adding keeps one copy of the player's rows instead of stacking
            // another full set on every miss.
            this.playerStats.removeIf(playerStat -> playerStat.getPlayerID().equals(playerID));
            this.playerStats.addAll(stats);
            PlayerStats playerStats = new PlayerStats(playerID, channelID, 0, 0);
            if (stats.stream().anyMatch(playerStat -> playerStat.getChannelID().equals(channelID))) {
                playerStats = stats.stream().filter(playerStat -> playerStat.getChannelID().equals(channelID)).findFirst().get();
            }

            return playerStats;
        }
    }

    /**
     * Serves cached rows if any exist for the player; getPlayerStats caches all of a player's
     * channels at once, so these are the whole list.
     */
    public List<PlayerStats> getAllPlayerStats(String playerID) {
        if (this.playerStats.stream().anyMatch(stats -> stats.getPlayerID().equals(playerID))) {
            return this.playerStats.stream().filter(stats -> stats.getPlayerID().equals(playerID)).toList();
        } else {
            // This miss is not cached, so repeated calls for a player with no cached rows query
            // the database each time.
            return this.database.getPlayerStats(playerID);
        }
    }

    public List<ClaimedReward> getPlayerClaimedRewards(String playerID) {
        // Any cached reward for the player counts as a full hit, and the filtered list is served
        // without a query.
        if (this.playerClaimedRewards.stream().anyMatch(reward -> reward.getPlayerID().equals(playerID))) {
            return this.playerClaimedRewards.stream().filter(reward -> reward.getPlayerID().equals(playerID)).toList();
        } else {
            final List<ClaimedReward> rewards = this.database.getClaimedRewards(playerID);
            // An empty result adds nothing, so a player with no claimed rewards is looked up in
            // the database on every call.
            this.playerClaimedRewards.addAll(rewards);

            return rewards;
        }
    }

    public void setPlayerStats(PlayerStats stats) {
        // All five values, including reactions, are written to the database before the cache is
        // touched.
        this.database.setPlayerStats(stats.getPlayerID(), stats.getChannelID(), stats.getMessagesSent(), stats.getMinutesInVoice(), stats.getReactionsReceived());
        // PlayerStats defines no equals, so remove drops only this very object; re-adding it moves
        // it to the end of the list.
        this.playerStats.remove(stats);
        this.playerStats.add(stats);
    }

    public void resetPlayerStats(String playerID) {
        this.database.resetPlayerStats(playerID);
        // Only this player's rows leave the cache; the next getPlayerStats reloads them from the
        // database.
        this.playerStats.removeIf(stats -> stats.getPlayerID().equals(playerID));
    }

    public void resetAllPlayerStats() {
        this.database.resetAllPlayerStats();
        this.playerStats.clear();
    }

    /**
     * All of the player's cached rows are dropped rather than edited, so the next getPlayerStats or
     * getAllPlayerStats reloads them from the database instead of serving a partial list.
     */
    public void updatePlayerStat(String playerID, String channelID, String statName, int amount) {
        // statName is passed through unchanged; which column it names is up to the database layer.
        this.database.updatePlayerStat(playerID, channelID, statName, amount);
        this.playerStats.removeIf(stats -> stats.getPlayerID().equals(playerID));
    }

    public void addClaimedReward(String playerID, String rewardID) {
        // The database call takes the reward ID first, the reverse of this method's parameters;
        // the cached object uses the same reward-then-player order.
        this.database.addClaimedReward(rewardID, playerID);
        this.playerClaimedRewards.add(new ClaimedReward(rewardID, playerID));
    }

    public void setPlayerGroups(String playerID, List<String> groups) {
        this.database.setPlayerGroups(playerID, groups);
        // The caller's own list object is stored, so later changes the caller makes to it show up
        // in getPlayerGroups results.
        this.playerGroupsCache.put(playerID, groups);
    }

    public void setPlayerRoles(String playerID, List<String> roles) {
        this.database.setPlayerRoles(playerID, roles);
        this.playerRolesCache.put(playerID, roles);
    }

    public void setPlayerPermissions(String playerID, List<String> permissions) {
        this.database.setPlayerPermissions(playerID, permissions);
        this.playerPermissionsCache.put(playerID, permissions);
    }

    public List<Report> getReports() {
        // Reports are never cached; this and the report methods below go straight to the database
        // on each call.
        return this.database.getReports();
    }

    public long insertReport(Report report) {
        return this.database.insertReport(report);
    }

    public void updateReport(Report report) {
        this.database.updateReport(report);
    }

    public Report getReport(long reportId) {
        return this.database.getReport(reportId);
    }

    public List<Report> getReportsByStatus(Report.ReportStatus status) {
        return this.database.getReportsByStatus(status);
    }

    public List<Report> getRecentReportsByReporter(String reporter, long since) {
        return this.database.getRecentReportsByReporter(reporter, since);
    }

    public List<Report> getRecentReportsAgainstPlayer(String player, long since) {
        return this.database.getRecentReportsAgainstPlayer(player, since);
    }

    public boolean deleteReport(long reportId) {
        return this.database.deleteReport(reportId);
    }

    public void setUserDiscordID(String uuid, String discordId, String name) {
        // The database is written first. Then the cached player is edited in place if present, or
        // a new one is appended, so name, UUID and Discord ID lookups find it at once.
        this.database.setUserDiscordID(uuid, discordId, name);

        final Optional<DBPlayer> optional = this.playersData.stream().filter(player -> player.getUUID().equalsIgnoreCase(uuid)).findFirst();

        if (optional.isPresent()) {
            final DBPlayer player = optional.get();
            player.setDiscordId(discordId);
            player.setName(name);
        } else {
            final DBPlayer player = new DBPlayer(uuid, name, discordId);
            this.playersData.add(player);
        }
    }

    public void setUsername(String uuid, String name) {
        this.database.setUsername(uuid, name);

        // A UUID not yet in the cache is not added here; it appears only after setUserDiscordID or
        // the next resync.
        final Optional<DBPlayer> optional = this.playersData.stream().filter(player -> player.getUUID().equalsIgnoreCase(uuid)).findFirst();

        if (optional.isPresent()) {
            final DBPlayer player = optional.get();
            player.setName(name);
        }
    }

    public void removeDiscordID(String uuid) {
        this.database.removeDiscordID(uuid);
        // The whole cached player is dropped, so name and UUID lookups for it also return empty
        // strings until a resync brings back what the database still holds.
        this.playersData.removeIf(player -> player.getUUID().equalsIgnoreCase(uuid));
    }

    public void removeDiscordIDByName(String name) {
        this.database.removeDiscordIDByName(name);
        // Every cached player whose name matches ignoring case is removed, not only the first.
        this.playersData.removeIf(player -> player.getName().equalsIgnoreCase(name));
    }

    public int insertBan(BanRecord ban) {
        // Ban records, like reports, are read and written only through the database.
        return this.database.insertBan(ban);
    }

    public void updateBan(BanRecord ban) {
        this.database.updateBan(ban);
    }

    public BanRecord getActiveBan(String minecraftUuid) {
        return this.database.getActiveBan(minecraftUuid);
    }

    public BanRecord getActiveBan(String minecraftUuid, BanRecord.BanSource source) {
        return this.database.getActiveBan(minecraftUuid, source);
    }

    public BanRecord getActiveBanByDiscordId(String discordId) {
        return this.database.getActiveBanByDiscordId(discordId);
    }

    public void deactivateBan(int id) {
        this.database.deactivateBan(id);
    }
}
