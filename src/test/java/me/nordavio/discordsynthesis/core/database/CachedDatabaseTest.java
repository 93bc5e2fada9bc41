/*
 * Checks the Database layer and the CachedDatabase over it against a SQLite file in a fresh
 * temporary folder, and runs the same test methods again on MariaDB when a connection to the local
 * server opens. openSQLite gives every test a loaded SQLite database in the database field, and
 * close shuts whichever database that field holds when the test ends. The plugin passed in is a
 * dynamic proxy that answers only the logger and data folder calls.
 */
package me.nordavio.discordsynthesis.core.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import com.zaxxer.hikari.HikariConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import me.nordavio.discordsynthesis.core.IDiscordSynthesis;
import me.nordavio.discordsynthesis.core.Report;
import me.nordavio.discordsynthesis.core.database.models.DBPlayer;
import me.nordavio.discordsynthesis.core.database.models.PlayerStats;
import me.nordavio.discordsynthesis.core.database.mysql.MySQL;
import me.nordavio.discordsynthesis.core.database.sqllite.SQLite;
import me.nordavio.discordsynthesis.core.models.BanRecord;

/**
 * CachedDatabase over a real SQLite file, plus the Database rules it rests on. The same checks
 * run once more against MariaDB when one listens on 127.0.0.1:3306.
 */
class CachedDatabaseTest {

    /**
     * This is root with an empty password on the local port; without a server here, the MariaDB
     * test is skipped, not failed.
     */
    private static final String MARIADB_URL = "jdbc:mysql://127.0.0.1:3306/test";

    /**
     * The proxy plugin hands this folder out as its data folder.
     */
    @TempDir
    File dataFolder;

    /**
     * The MariaDB test replaces this with a MySQL instance; the other test methods read this
     * field, so calling them there runs them on MariaDB.
     */
    private Database database;

    /** Database and CachedDatabase only ask the plugin for its logger and data folder. */
    private IDiscordSynthesis plugin() {
        // Any other call throws UnsupportedOperationException, so a call beyond these two fails
        // the test.
        return (IDiscordSynthesis) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IDiscordSynthesis.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getLogger" -> Logger.getLogger("CachedDatabaseTest");
                    case "getPluginDataFolder" -> dataFolder;
                    default -> throw new UnsupportedOperationException(method.getName());
                });
    }

    @BeforeEach
    void openSQLite() {
        database = new SQLite(plugin());
        database.load();
    }

    @AfterEach
    void close() {
        database.close();
    }

    @Test
    void storesLinkAndFindsItByUuidAndDiscordId() {
        // A random UUID and a nanoTime id keep this test's rows apart from any already in a
        // MariaDB table, where only the bans table is dropped.
        String uuid = UUID.randomUUID().toString();
        String discordId = String.valueOf(System.nanoTime());
        CachedDatabase cache = new CachedDatabase(plugin(), database);

        cache.setUserDiscordID(uuid, "1", "Steve");
        cache.setUserDiscordID(uuid, discordId, "Steve"); // relink: the players key must not reject it

        assertEquals(discordId, cache.getPlayerDiscordID(uuid));
        assertEquals(uuid, cache.getPlayerUUIDFromDiscordID(discordId));
        // A single row for the UUID shows that the relink replaced the first link instead of
        // adding a second row.
        List<DBPlayer> stored = database.getAllPlayers().stream().filter(p -> p.getUUID().equals(uuid)).toList();
        assertEquals(1, stored.size());
        assertEquals(discordId, stored.get(0).getDiscordId());

        // This writes straight to the Database with a null name, which is read back as an empty
        // string.
        database.setUserDiscordID(uuid, discordId, null);
        assertEquals("", database.getAllPlayers().stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElseThrow().getName());
    }

    @Test
    void reportRateLimitTakesAWindowLength() {
        String reporter = "r" + UUID.randomUUID().toString().substring(0, 8);
        String reported = "t" + UUID.randomUUID().toString().substring(0, 8);
        // 7,200,000 ms is two hours, so this report falls outside a one-minute window but inside a
        // three-hour one.
        long twoHoursAgo = System.currentTimeMillis() - 7_200_000L;
        database.insertReport(new Report(0, reporter, reported, "srv", "old", Report.ReportStatus.OPEN, null, null, null, twoHoursAgo));
        long id = database.insertReport(new Report(0, reporter, reported, "srv", "now"));
        assertTrue(id > 0);

        // ReportingCore passes seconds * 1000: a one-minute window sees only the report made now.
        assertEquals(1, database.getRecentReportsByReporter(reporter, 60_000L).size());
        assertEquals(1, database.getRecentReportsAgainstPlayer(reported, 60_000L).size());
        // 3 * 3,600,000 ms is three hours, wide enough to take in the two-hour-old report too.
        assertEquals(2, database.getRecentReportsAgainstPlayer(reported, 3 * 3_600_000L).size());
    }

    @Test
    void setPlayerStatsUpserts() {
        String uuid = UUID.randomUUID().toString();
        CachedDatabase cache = new CachedDatabase(plugin(), database);

        cache.setPlayerStats(new PlayerStats(uuid, "chan", 1, 2, 3));
        // With the same UUID and channel, the second call overwrites the first row, so 4, 5 and 6
        // are read back.
        cache.setPlayerStats(new PlayerStats(uuid, "chan", 4, 5, 6));
        database.updatePlayerStat(uuid, "DEFAULT", "messages", 7); // a set that creates the missing row

        List<PlayerStats> stats = database.getPlayerStats(uuid);
        // There are two rows: chan, and the DEFAULT row created by updatePlayerStat.
        assertEquals(2, stats.size());
        PlayerStats chan = stats.stream().filter(s -> s.getChannelID().equals("chan")).findFirst().orElseThrow();
        assertEquals(List.of(4, 5, 6), List.of(chan.getMessagesSent(), chan.getMinutesInVoice(), chan.getReactionsReceived()));
        assertEquals(7, stats.stream().filter(s -> s.getChannelID().equals("DEFAULT")).findFirst().orElseThrow().getMessagesSent());

        // A cache that holds one of the player's channels still lists them all.
        CachedDatabase fresh = new CachedDatabase(plugin(), database);
        // This cache now holds only chan, yet getAllPlayerStats still returns both stored rows.
        fresh.getPlayerStats(uuid, "chan");
        assertEquals(2, fresh.getAllPlayerStats(uuid).size());
        fresh = new CachedDatabase(plugin(), database);
        // getPlayerStats gives an object for a channel with no row, and storing it adds a third
        // row.
        fresh.setPlayerStats(fresh.getPlayerStats(uuid, "new")); // a channel with no row yet
        assertEquals(3, fresh.getAllPlayerStats(uuid).size());
    }

    @Test
    void permissionsAndRolesKeepTheirOwnRows() {
        String uuid = UUID.randomUUID().toString();
        CachedDatabase cache = new CachedDatabase(plugin(), database);

        // Roles and permissions are written by separate calls, and each read returns only its own
        // list.
        cache.setPlayerRoles(uuid, List.of("role"));
        cache.setPlayerPermissions(uuid, List.of("some.node"));

        assertEquals(List.of("role"), database.getPlayerRoles(uuid));
        assertEquals(List.of("some.node"), database.getPlayerPermissions(uuid));
    }

    /** A pool that gives no connection is logged by load like any other failure; load still returns. */
    @Test
    void loadWithoutAConnection() {
        // load runs on a database whose pool was just closed; the test passes as long as load
        // returns without throwing.
        database.close();
        database.load();
    }

    @Test
    void bansGetIdsAndDeactivate() {
        String uuid = UUID.randomUUID().toString();
        BanRecord ban = new BanRecord.Builder().playerUuid(uuid).discordId("d" + uuid).reason("grief")
                .bannedAt(System.currentTimeMillis()).source(BanRecord.BanSource.MINECRAFT).build();

        // The id must be positive and must match the ban found by UUID and by Discord id.
        int id = database.insertBan(ban);
        assertTrue(id > 0);
        assertEquals(id, database.getActiveBan(uuid).getId());
        assertEquals(id, database.getActiveBanByDiscordId("d" + uuid).getId());

        database.deactivateBan(id);
        assertNull(database.getActiveBan(uuid));
        assertTrue(database.insertBan(new BanRecord.Builder().build()) < 0, "a failed insert gives a negative id");
    }

    /** MySQL's schema has no bans table and no upsert syntax shared with SQLite; run the same checks there. */
    @Test
    void mariaDbFollowsTheSameRules() throws SQLException {
        try (Connection ignored = DriverManager.getConnection(MARIADB_URL, "root", "")) {
            // reachable
        } catch (SQLException e) {
            // assumeTrue(false) aborts the test as skipped rather than failed.
            assumeTrue(false, "no MariaDB on 127.0.0.1:3306");
        }
        database.close();
        // Only the pool settings are replaced: MySQL.getConfig reads them from the plugin core.
        database = new MySQL(plugin()) {
            @Override
            public HikariConfig getConfig() {
                // Only URL, user and password are set; all other pool settings keep HikariConfig's
                // defaults.
                HikariConfig config = new HikariConfig();
                config.setJdbcUrl(MARIADB_URL);
                config.setUsername("root");
                config.setPassword("");
                return config;
            }
        };
        try (Connection connection = database.getSQLConnection()) {
            connection.createStatement().execute("DROP TABLE IF EXISTS " + database.bansTable); // load() must create it
        }
        database.load();

        // These calls run the test methods above on the MySQL instance now in the field;
        // loadWithoutAConnection comes last because it closes the pool before loading again.
        storesLinkAndFindsItByUuidAndDiscordId();
        reportRateLimitTakesAWindowLength();
        setPlayerStatsUpserts();
        bansGetIdsAndDeactivate();
        permissionsAndRolesKeepTheirOwnRows();
        loadWithoutAConnection();
    }
}
