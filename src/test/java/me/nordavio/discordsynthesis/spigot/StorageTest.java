/*
 * Checks that setting the database type to MYSQL makes the plugin store a player link in an
 * external MariaDB rather than its local SQLite file. The test connects to a local server itself,
 * clears the plugin's tables, links Steve through a console command, and reads the row back.
 * Without a reachable server, the test is skipped instead of failed.
 */
package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Storage on MariaDB: with the database type set to MYSQL the plugin stores links there, not in SQLite. */
class StorageTest {
    private static final String URL = "jdbc:mysql://127.0.0.1:3306/test";
    /**
     * These tables are dropped before the run and again afterwards, so each run creates its schema
     * from scratch and leaves no rows behind.
     */
    private static final String[] TABLES = {"ds_players", "ds_players_groups", "ds_players_roles",
            "ds_players_permissions", "ds_reports", "ds_player_stats", "ds_claimed_rewards", "ds_bans"};

    @TempDir
    Path folder;

    @Test
    void linkIsStoredInMariaDb() throws Exception {
        Connection c;
        try {
            c = DriverManager.getConnection(URL, "root", "");
        } catch (SQLException e) {
            // A failed assumption aborts the test as skipped. The return after it is never
            // reached, but it lets the compiler treat c as assigned below.
            assumeTrue(false, "no MariaDB on 127.0.0.1:3306");
            return;
        }
        try (c) {
            dropTables(c);
            try (SpigotFixture s = SpigotFixture.start(folder,
                    "config database: {type: MYSQL, host: 127.0.0.1, port: 3306, database: test, username: root, password: ''}")) {
                s.line("join Steve");
                // The console link command sets the link directly, with no code exchange. The
                // "Successfully linked" reply is awaited before the table is queried.
                s.line("console ds link Steve " + s.discord.userId("alice"));
                assertNotNull(s.awaitPrinted("[console]", "Successfully linked"));
                try (PreparedStatement q = c.prepareStatement("SELECT DiscordID FROM ds_players WHERE ID = ?")) {
                    q.setString(1, UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString());
                    try (ResultSet r = q.executeQuery()) {
                        assertEquals(true, r.next());
                        assertEquals(s.discord.userId("alice"), r.getString(1));
                    }
                }
            } finally {
                // This runs even when an assertion fails, so a failed run also leaves the shared
                // test database empty.
                dropTables(c);
            }
        }
    }

    private static void dropTables(Connection c) throws SQLException {
        try (Statement s = c.createStatement()) {
            for (String table : TABLES) {
                s.execute("DROP TABLE IF EXISTS " + table);
            }
        }
    }
}
