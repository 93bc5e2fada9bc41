/*
 * Runs every SQL statement for linked players, their groups, roles and permissions, per-channel
 * stats, claimed rewards, reports and bans over one Hikari pool that the constructor builds from
 * the subclass's getConfig(). The public methods build their SQL from the table-name fields and
 * pass values to the private query, update and insert helpers. Each helper takes a pooled
 * connection through connect(), binds values by position and closes everything when done. A
 * failure is logged through ErrorHandler and becomes an empty list, null or -1 rather than an
 * exception. Group, role and permission lists are replaced inside one transaction by
 * replaceValues.
 */
package me.nordavio.discordsynthesis.core.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.Report;
import me.nordavio.discordsynthesis.core.database.models.ClaimedReward;
import me.nordavio.discordsynthesis.core.database.models.DBPlayer;
import me.nordavio.discordsynthesis.core.database.models.PlayerStats;
import me.nordavio.discordsynthesis.core.models.BanRecord;
import me.nordavio.discordsynthesis.core.util.ErrorHandler;

/**
 * Queries shared by MySQL and SQLite; subclasses only supply the pool settings and the schema.
 * Every query returns an empty/neutral result and logs when the database cannot be reached.
 */
public abstract class Database {

    /**
     * Its logger receives every database error, the unknown-stat warning and nothing else.
     */
    protected final IDiscordSynthesis plugin;
    /**
     * Set by field initializers, so they are ready before the subclass initializers build their
     * CREATE statements from them.
     */
    protected String dbName = "database";
    /**
     * These names are pasted into the SQL text, not bound as parameters, so any value given to
     * them must be a plain identifier.
     */
    protected String playersTable = "ds_players";
    /**
     * Holds one row per (PlayerID, GroupName) pair. valuesByPlayer reads these rows and
     * replaceValues rewrites them.
     */
    protected String playersGroupsTable = "ds_players_groups";
    protected String playersRolesTable = "ds_players_roles";
    protected String playersPermissionsTable = "ds_players_permissions";
    /**
     * Reports keep their Status as an enum name and CreatedAt as epoch milliseconds, which the
     * rate-limit queries compare against.
     */
    protected String reportsTable = "ds_reports";
    protected String playerStatsTable = "ds_player_stats";
    protected String claimedRewardsTable = "ds_claimed_rewards";
    /**
     * MySQL gets this table from initialize(); for other backends it must come from the subclass
     * schema.
     */
    protected String bansTable = "ds_bans";
    /**
     * Built in the constructor because subclasses' load() opens a connection without calling
     * super; getConfig() only reads plugin and dbName, which are set by then.
     */
    protected final HikariDataSource dataSource;

    public Database(IDiscordSynthesis plugin) {
        this.plugin = plugin;
        // The pool is built once, before anything else can run, so every later method may rely on
        // dataSource being set. close() is the only place it is shut down.
        this.dataSource = new HikariDataSource(getConfig());
    }

    /**
     * May return null. connect() turns that into an SQLException.
     */
    public abstract Connection getSQLConnection();

    public abstract HikariConfig getConfig();

    public abstract void load();

    /**
     * Runs after the schema step. MySQL's schema has no bans table, so it is created here.
     */
    public void initialize() {
        // The backend is told apart only by the JDBC URL prefix. Any URL not starting with
        // jdbc:mysql: skips this step.
        if (dataSource.getJdbcUrl().startsWith("jdbc:mysql:")) {
            // IF NOT EXISTS lets this run on every start without touching an existing table. A
            // failure is only logged because update() returns -1.
            update("CREATE TABLE IF NOT EXISTS " + bansTable + " (" +
                    "ID int NOT NULL AUTO_INCREMENT," +
                    "`PlayerUUID` char(36)," +
                    "`DiscordID` nvarchar(255)," +
                    "`Reason` TEXT," +
                    "`BannedBy` nvarchar(255)," +
                    "`BannedAt` BIGINT NOT NULL," +
                    "`UnbannedAt` BIGINT," +
                    "`IsActive` BOOLEAN DEFAULT TRUE," +
                    "`Source` nvarchar(50) NOT NULL," +
                    "`SyncedToDiscord` BOOLEAN DEFAULT FALSE," +
                    "`SyncedToMinecraft` BOOLEAN DEFAULT FALSE," +
                    " PRIMARY KEY (ID)" +
                    ");");
        }
    }

    public void close() {
        // After this, every call fails at connect() and is logged, so nothing should use the
        // object again.
        dataSource.close();
    }

    // Players

    public List<DBPlayer> getAllPlayers() {
        // Columns are read by name. DBPlayer turns a NULL username into an empty string.
        return query("SELECT ID, DiscordID, username FROM " + playersTable,
                rs -> new DBPlayer(rs.getString("ID"), rs.getString("username"), rs.getString("DiscordID")));
    }

    /**
     * REPLACE INTO is understood by both SQLite and MySQL/MariaDB and overwrites the row with the
     * same ID, so relinking a player does not fail on the primary key.
     */
    public void setUserDiscordID(String uuid, String discordId, String name) {
        update("REPLACE INTO " + playersTable + " (ID, DiscordID, username) VALUES (?, ?, ?)", uuid, discordId, name);
    }

    public void setUsername(String uuid, String name) {
        // If no row has this ID, zero rows change and nothing is created, so an unlinked player
        // stays unlinked.
        update("UPDATE " + playersTable + " SET username = ? WHERE ID = ?", name, uuid);
    }

    public void removeDiscordID(String uuid) {
        // Only the link row goes. Group, role, permission, stats and reward rows keyed by the same
        // PlayerID stay.
        update("DELETE FROM " + playersTable + " WHERE ID = ?", uuid);
    }

    public void removeDiscordIDByName(String name) {
        // The match ignores case on both sides, and every row whose stored name matches is
        // removed.
        update("DELETE FROM " + playersTable + " WHERE LOWER(username) = LOWER(?)", name);
    }

    // Groups, roles and permissions

    public Map<String, List<String>> getPlayerGroupsMap() {
        // Returns every player's groups at once, keyed by PlayerID. Players with no rows are
        // absent from the map rather than mapped to empty lists.
        return valuesByPlayer(playersGroupsTable, "GroupName");
    }

    public Map<String, List<String>> getPlayerPermissionsMap() {
        return valuesByPlayer(playersPermissionsTable, "Permission");
    }

    public Map<String, List<String>> getPlayerRolesMap() {
        return valuesByPlayer(playersRolesTable, "RoleID");
    }

    public List<String> getPlayerGroups(String playerID) {
        // There is no ORDER BY, so the list comes back in whatever order the database returns.
        return query("SELECT GroupName FROM " + playersGroupsTable + " WHERE PlayerID = ?", rs -> rs.getString(1), playerID);
    }

    public List<String> getPlayerPermissions(String playerID) {
        return query("SELECT Permission FROM " + playersPermissionsTable + " WHERE PlayerID = ?", rs -> rs.getString(1), playerID);
    }

    public List<String> getPlayerRoles(String playerID) {
        return query("SELECT RoleID FROM " + playersRolesTable + " WHERE PlayerID = ?", rs -> rs.getString(1), playerID);
    }

    public void setPlayerGroups(String playerID, List<String> groups) {
        // An empty list leaves the player with no groups at all, because the delete still runs.
        replaceValues(playersGroupsTable, "GroupName", playerID, groups);
    }

    public void setPlayerRoles(String playerID, List<String> roles) {
        replaceValues(playersRolesTable, "RoleID", playerID, roles);
    }

    public void setPlayerPermissions(String playerID, List<String> permissions) {
        replaceValues(playersPermissionsTable, "Permission", playerID, permissions);
    }

    // Stats

    public List<PlayerStats> getAllPlayerStats() {
        // There is one PlayerStats per (player, channel) row. Totals across channels are not
        // summed here.
        return query("SELECT * FROM " + playerStatsTable, Database::toPlayerStats);
    }

    public List<PlayerStats> getPlayerStats(String playerID) {
        return query("SELECT * FROM " + playerStatsTable + " WHERE PlayerID = ?", Database::toPlayerStats, playerID);
    }

    /**
     * Upsert on the (PlayerID, ChannelID) key; the row has no other columns, so REPLACE loses
     * nothing.
     */
    public void setPlayerStats(String playerID, String channelID, int messagesSent, int minutesInVoice, int reactionsReceived) {
        update("REPLACE INTO " + playerStatsTable + " (PlayerID, ChannelID, MessagesSent, MinutesInVoice, ReactionsReceived) VALUES (?, ?, ?, ?, ?)",
                playerID, channelID, messagesSent, minutesInVoice, reactionsReceived);
    }

    public void resetPlayerStats(String playerID) {
        // Removes the player's rows for every channel.
        update("DELETE FROM " + playerStatsTable + " WHERE PlayerID = ?", playerID);
    }

    public void resetAllPlayerStats() {
        update("DELETE FROM " + playerStatsTable);
    }

    /**
     * Sets one counter (the /ds stats set value), creating the row when the channel has none.
     */
    public void updatePlayerStat(String playerID, String channelID, String statName, int amount) {
        // Maps the command's stat names to column names. Only these three fixed strings are ever
        // concatenated into the UPDATE and INSERT.
        String column = switch (statName) {
            case "messages" -> "MessagesSent";
            case "voiceminutes" -> "MinutesInVoice";
            case "reactions" -> "ReactionsReceived";
            default -> null;
        };
        // An unknown name writes nothing and only logs.
        if (column == null) {
            plugin.getLogger().warning("Unknown stat: " + statName);
            return;
        }
        // UPDATE returns 0 when the channel has no row yet, and only then does the INSERT run. For
        // example, "messages" with 5 for a new channel first updates zero rows, then inserts
        // (PlayerID, ChannelID, MessagesSent) = (p, c, 5), and the other counters take their
        // column defaults. A failed UPDATE returns -1, not 0, so no insert is attempted.
        if (update("UPDATE " + playerStatsTable + " SET " + column + " = ? WHERE PlayerID = ? AND ChannelID = ?", amount, playerID, channelID) == 0) {
            update("INSERT INTO " + playerStatsTable + " (PlayerID, ChannelID, " + column + ") VALUES (?, ?, ?)", playerID, channelID, amount);
        }
    }

    // Rewards

    public List<ClaimedReward> getAllClaimedRewards() {
        // RewardID and PlayerID are passed to ClaimedReward in the order of the SELECT list.
        return query("SELECT RewardID, PlayerID FROM " + claimedRewardsTable, rs -> new ClaimedReward(rs.getString(1), rs.getString(2)));
    }

    public List<ClaimedReward> getClaimedRewards(String playerID) {
        return query("SELECT RewardID, PlayerID FROM " + claimedRewardsTable + " WHERE PlayerID = ?",
                rs -> new ClaimedReward(rs.getString(1), rs.getString(2)), playerID);
    }

    public void addClaimedReward(String rewardID, String playerID) {
        update("INSERT INTO " + claimedRewardsTable + " (RewardID, PlayerID) VALUES (?, ?)", rewardID, playerID);
    }

    // Reports

    public List<Report> getReports() {
        // Ascending ID, so rows come back in the order they were inserted.
        return query("SELECT * FROM " + reportsTable + " ORDER BY ID", Database::toReport);
    }

    /**
     * Returns the generated ID, or -1 when the insert failed.
     */
    public long insertReport(Report report) {
        // The status is stored as its enum name() and read back with valueOf in toReport. Renaming
        // a ReportStatus constant therefore makes older rows fail to load.
        return insert("INSERT INTO " + reportsTable + " (Reporter, Reported, Reason, Server, Status, ClaimedBy, Resolution, DiscordMessageId, CreatedAt) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                report.getReporter(), report.getReported(), report.getReason(), report.getServer(), report.getStatus().name(),
                report.getClaimedBy(), report.getResolution(), report.getDiscordMessageId(), report.getCreatedAt());
    }

    public void updateReport(Report report) {
        // Only the fields that change while a report is handled are written. Reporter, Reported,
        // Reason, Server and CreatedAt keep their inserted values.
        update("UPDATE " + reportsTable + " SET Status = ?, ClaimedBy = ?, Resolution = ?, DiscordMessageId = ? WHERE ID = ?",
                report.getStatus().name(), report.getClaimedBy(), report.getResolution(), report.getDiscordMessageId(), report.getID());
    }

    public Report getReport(long id) {
        // Returns null both when no report has this ID and when the query failed.
        return first(query("SELECT * FROM " + reportsTable + " WHERE ID = ?", Database::toReport, id));
    }

    public List<Report> getReportsByStatus(Report.ReportStatus status) {
        return query("SELECT * FROM " + reportsTable + " WHERE Status = ? ORDER BY ID", Database::toReport, status.name());
    }

    /**
     * windowMillis is a length: the reports made in the last windowMillis count (ReportingCore's
     * rate limit passes seconds * 1000).
     */
    public List<Report> getRecentReportsByReporter(String reporter, long windowMillis) {
        // The cutoff is now minus the window. For example, a window of 60000 at now = 1000000
        // matches CreatedAt >= 940000. Names are compared without case.
        return query("SELECT * FROM " + reportsTable + " WHERE LOWER(Reporter) = LOWER(?) AND CreatedAt >= ?",
                Database::toReport, reporter, System.currentTimeMillis() - windowMillis);
    }

    public List<Report> getRecentReportsAgainstPlayer(String player, long windowMillis) {
        return query("SELECT * FROM " + reportsTable + " WHERE LOWER(Reported) = LOWER(?) AND CreatedAt >= ?",
                Database::toReport, player, System.currentTimeMillis() - windowMillis);
    }

    public boolean deleteReport(long id) {
        // Returns true only when a row was actually removed. A missing ID (0) and a failure (-1)
        // both return false.
        return update("DELETE FROM " + reportsTable + " WHERE ID = ?", id) > 0;
    }

    // Bans

    /**
     * Returns the generated ID, or -1 when the insert failed.
     */
    public int insertBan(BanRecord ban) {
        // The generated key comes back as a long and is narrowed to int, and -1 stays -1. Source
        // is stored as its enum name and read back with valueOf in toBan.
        return (int) insert("INSERT INTO " + bansTable + " (PlayerUUID, DiscordID, Reason, BannedBy, BannedAt, UnbannedAt, IsActive, Source, SyncedToDiscord, SyncedToMinecraft) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                ban.getPlayerUuid(), ban.getDiscordId(), ban.getReason(), ban.getBannedBy(), ban.getBannedAt(), ban.getUnbannedAt(),
                ban.isActive(), ban.getSource() != null ? ban.getSource().name() : null, ban.isSyncedToDiscord(), ban.isSyncedToMinecraft());
    }

    public void updateBan(BanRecord ban) {
        // Rewrites every column of the row with this ID from the record, so a BanRecord with stale
        // fields overwrites newer values.
        update("UPDATE " + bansTable + " SET PlayerUUID = ?, DiscordID = ?, Reason = ?, BannedBy = ?, BannedAt = ?, UnbannedAt = ?, IsActive = ?, Source = ?, SyncedToDiscord = ?, SyncedToMinecraft = ? WHERE ID = ?",
                ban.getPlayerUuid(), ban.getDiscordId(), ban.getReason(), ban.getBannedBy(), ban.getBannedAt(), ban.getUnbannedAt(),
                ban.isActive(), ban.getSource() != null ? ban.getSource().name() : null, ban.isSyncedToDiscord(), ban.isSyncedToMinecraft(), ban.getId());
    }

    /**
     * The newest active ban of the player, or null when none.
     */
    public BanRecord getActiveBan(String uuid) {
        // IsActive is bound as a Java boolean. ORDER BY ID DESC makes first() return the most
        // recently inserted active ban.
        return first(query("SELECT * FROM " + bansTable + " WHERE PlayerUUID = ? AND IsActive = ? ORDER BY ID DESC", Database::toBan, uuid, true));
    }

    /**
     * The newest active ban of the player from one source, so a ban echoed back from the other side
     * does not hide it.
     */
    public BanRecord getActiveBan(String uuid, BanRecord.BanSource source) {
        return first(query("SELECT * FROM " + bansTable + " WHERE PlayerUUID = ? AND IsActive = ? AND Source = ? ORDER BY ID DESC", Database::toBan, uuid, true, source.name()));
    }

    public BanRecord getActiveBanByDiscordId(String discordId) {
        // Same lookup as by UUID, but keyed on the Discord account.
        return first(query("SELECT * FROM " + bansTable + " WHERE DiscordID = ? AND IsActive = ? ORDER BY ID DESC", Database::toBan, discordId, true));
    }

    public void deactivateBan(int id) {
        // Keeps the row for history: it clears IsActive and stamps UnbannedAt with the current
        // time in milliseconds.
        update("UPDATE " + bansTable + " SET IsActive = ?, UnbannedAt = ? WHERE ID = ?", false, System.currentTimeMillis(), id);
    }

    // Helpers

    private interface RowMapper<T> {
        /**
         * Declaring SQLException here lets a mapping error inside query() be caught and logged
         * like a query error.
         */
        T map(ResultSet rs) throws SQLException;
    }

    /**
     * getSQLConnection() returns null when the pool gives no connection; that becomes an
     * SQLException, so it is logged like any other failure instead of throwing NPE to the caller.
     */
    protected Connection connect() throws SQLException {
        Connection connection = getSQLConnection();
        if (connection == null) {
            throw new SQLException("No database connection");
        }
        return connection;
    }

    private static void bind(PreparedStatement ps, Object... params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            // JDBC indexes start at 1, so params[0] fills the first ?. The order of values must
            // match the order of placeholders in the SQL.
            ps.setObject(i + 1, params[i]);
        }
    }

    /**
     * Returns a mutable list, empty on failure, because the cache adds to and removes from it.
     */
    private <T> List<T> query(String sql, RowMapper<T> mapper, Object... params) {
        // The list exists before the try block, so a failure partway through the rows returns the
        // rows already mapped.
        List<T> result = new ArrayList<>();
        // Try-with-resources closes the statement and then the connection, which returns it to the
        // pool even when mapping throws.
        try (Connection connection = connect(); PreparedStatement ps = connection.prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(mapper.map(rs));
                }
            }
        } catch (SQLException e) {
            ErrorHandler.handleDatabaseError(plugin.getLogger(), e, "query", sql);
        }
        return result;
    }

    /**
     * Returns the number of rows changed, or -1 on failure.
     */
    private int update(String sql, Object... params) {
        try (Connection connection = connect(); PreparedStatement ps = connection.prepareStatement(sql)) {
            bind(ps, params);
            // The row count matters to callers: updatePlayerStat inserts on 0 and deleteReport
            // tests for more than 0.
            return ps.executeUpdate();
        } catch (SQLException e) {
            ErrorHandler.handleDatabaseError(plugin.getLogger(), e, "update", sql);
            // -1 lets callers tell a failure apart from an update that matched no rows.
            return -1;
        }
    }

    private long insert(String sql, Object... params) {
        // RETURN_GENERATED_KEYS asks the driver for the auto-increment ID that insertReport and
        // insertBan return.
        try (Connection connection = connect(); PreparedStatement ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, params);
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                // If the driver yields no key row, the result is -1, the same as a failure.
                return keys.next() ? keys.getLong(1) : -1;
            }
        } catch (SQLException e) {
            ErrorHandler.handleDatabaseError(plugin.getLogger(), e, "insert", sql);
            return -1;
        }
    }

    private static <T> T first(List<T> list) {
        // Turns the lists from single-row lookups into a value or null.
        return list.isEmpty() ? null : list.get(0);
    }

    private Map<String, List<String>> valuesByPlayer(String table, String column) {
        Map<String, List<String>> map = new ConcurrentHashMap<>();
        for (String[] row : query("SELECT PlayerID, " + column + " FROM " + table, rs -> new String[]{rs.getString(1), rs.getString(2)})) {
            // Groups rows by PlayerID in result order. For example, rows (A, vip), (A, mod), (B,
            // vip) give {A=[vip, mod], B=[vip]}.
            map.computeIfAbsent(row[0], k -> new ArrayList<>()).add(row[1]);
        }
        return map;
    }

    /**
     * Deletes and re-inserts the player's rows in one transaction, so the stored list is exactly
     * the given snapshot.
     */
    private void replaceValues(String table, String column, String playerID, List<String> values) {
        try (Connection connection = connect()) {
            // With autocommit off, the delete and the inserts become visible together or not at
            // all.
            connection.setAutoCommit(false);
            try (PreparedStatement delete = connection.prepareStatement("DELETE FROM " + table + " WHERE PlayerID = ?");
                 PreparedStatement insert = connection.prepareStatement("INSERT INTO " + table + " (PlayerID, " + column + ") VALUES (?, ?)")) {
                delete.setString(1, playerID);
                delete.executeUpdate();
                // Every value becomes one batched INSERT. Duplicates in the list are inserted as
                // separate rows.
                for (String value : values) {
                    insert.setString(1, playerID);
                    insert.setString(2, value);
                    insert.addBatch();
                }
                insert.executeBatch();
                connection.commit();
            } catch (SQLException e) {
                // Rolling back restores the player's previous rows. Rethrowing hands the error to
                // the outer catch, which logs it.
                connection.rollback();
                throw e;
            } finally {
                // The finally block restores autocommit before the connection goes back to the
                // pool, so the next borrower gets a connection in the default mode.
                connection.setAutoCommit(true);
            }
        } catch (SQLException e) {
            ErrorHandler.handleDatabaseError(plugin.getLogger(), e, "replace rows", "table=" + table, "player=" + playerID);
        }
    }

    private static PlayerStats toPlayerStats(ResultSet rs) throws SQLException {
        return new PlayerStats(rs.getString("PlayerID"), rs.getString("ChannelID"), rs.getInt("MessagesSent"),
                rs.getInt("MinutesInVoice"), rs.getInt("ReactionsReceived"));
    }

    private static Report toReport(ResultSet rs) throws SQLException {
        // A NULL Status is read as OPEN. Any other string must equal a ReportStatus constant name,
        // or valueOf throws.
        String status = rs.getString("Status");
        return new Report(rs.getLong("ID"), rs.getString("Reporter"), rs.getString("Reported"), rs.getString("Server"),
                rs.getString("Reason"), status != null ? Report.ReportStatus.valueOf(status) : Report.ReportStatus.OPEN,
                rs.getString("ClaimedBy"), rs.getString("Resolution"), rs.getString("DiscordMessageId"), rs.getLong("CreatedAt"));
    }

    private static BanRecord toBan(ResultSet rs) throws SQLException {
        long unbannedAt = rs.getLong("UnbannedAt");
        // getLong returns 0 for SQL NULL, so wasNull, checked immediately after it, keeps a NULL
        // UnbannedAt as null instead of 0.
        Long unbanned = rs.wasNull() ? null : unbannedAt;
        // Source is read with valueOf, so a stored value must name an existing BanSource constant.
        return new BanRecord(rs.getInt("ID"), rs.getString("PlayerUUID"), rs.getString("DiscordID"), rs.getString("Reason"),
                rs.getString("BannedBy"), rs.getLong("BannedAt"), unbanned, rs.getBoolean("IsActive"),
                BanRecord.BanSource.valueOf(rs.getString("Source")), rs.getBoolean("SyncedToDiscord"), rs.getBoolean("SyncedToMinecraft"));
    }
}
