/*
 * Exercises the plugin jar end to end. Each test starts a fresh SpigotFixture in its own temp
 * folder, drives it with typed lines, and asserts on lines printed by the Discord replacement,
 * lines printed by the server, or rows in the plugin's SQLite file. Every await gives up after
 * SpigotFixture.WAIT (30 seconds) and returns null, so assertNotNull is what turns a missing line
 * into a failure.
 */
package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Spigot jobs, each through the plugin jar as the stand-in server loads it. */
class SpigotJobsTest {
    @TempDir
    Path folder;

    /** The bot logs in, and the start and stop messages reach the status channel. */
    @Test
    void startAndStop() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            assertNotNull(s.awaitDiscord("presence online"));
            assertNotNull(s.awaitDiscord("#server-status", "online"));
            // Only the server is stopped here, so the Discord replacement is still up to record
            // the offline message; close() at the end of the try stops both.
            s.stop();
            assertNotNull(s.awaitDiscord("#server-status", "offline"));
        }
    }

    /** With presence cycling on, each configured presence is shown in turn. */
    @Test
    void cyclingPresences() throws Exception {
        // Each "bot" line is inserted under config.yml's bot section before the server starts, so
        // cycling is already on when the bot logs in.
        try (SpigotFixture s = SpigotFixture.start(folder, "bot enablePresenceCycling: true", "bot presenceCycleInterval: 1",
                "bot presences: [{activityType: 0, status: ONLINE, activity: '%players% online'}, {activityType: 3, status: IDLE, activity: 'the server'}]")) {
            // With no player online, %players% becomes 0. The expected lines show activityType 0
            // as "playing" and 3 as "watching", each shown with its own status.
            assertNotNull(s.awaitDiscord("presence online, playing 0 online"));
            assertNotNull(s.awaitDiscord("presence idle, watching the server"));
        }
    }

    /** /connect in game gives a code; Discord's /connect with it stores the link. */
    @Test
    void linking() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "plugin Vault", "perm Steve discordsynthesis.connect")) {
            s.line("join Steve");
            s.line("cmd Steve /connect");
            // The code is taken as the first run of non-space characters after "code is: " in the
            // line printed to Steve.
            Matcher code = Pattern.compile("code is: (\\S+)").matcher(s.awaitPrinted("[Steve]", "code is:"));
            assertEquals(true, code.find());
            s.line("discord slash alice connect code=" + code.group(1));
            // This is the name-based UUID an offline-mode server gives the player "Steve", and it
            // is the key of his row in ds_players.
            UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
            String linked = null;
            // The link is stored some time after the slash command. The test polls every 200 ms
            // until the row has a Discord id or WAIT runs out; on timeout linked stays null and
            // the assertEquals below fails.
            for (long end = System.currentTimeMillis() + SpigotFixture.WAIT; linked == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(200);
                linked = discordIdOf(s.dataFolder.resolve("database.db"), steve);
            }
            assertEquals(s.discord.userId("alice"), linked);
        }
    }

    /**
     * Opens a new SQLite connection on each call. It returns null both when there is no row and
     * when DiscordID is null.
     */
    private static String discordIdOf(Path database, UUID player) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + database);
             PreparedStatement q = c.prepareStatement("SELECT DiscordID FROM ds_players WHERE ID = ?")) {
            q.setString(1, player.toString());
            try (ResultSet r = q.executeQuery()) {
                return r.next() ? r.getString(1) : null;
            }
        }
    }

    /** Chat reaches the chat-sync channel, and a Discord message reaches the players. */
    @Test
    void chatRelay() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            s.line("join Steve");
            s.line("chat Steve hello from spigot");
            assertNotNull(s.awaitDiscord("#chat-sync", "hello from spigot"));
            s.line("discord say #chat-sync alice hello from discord");
            assertNotNull(s.awaitPrinted("[Steve]", "hello from discord"));
            // The legacy codes &l (bold) and &r (reset) must reach Discord as Markdown bold.
            s.line("chat Steve &lbold&r text");
            assertNotNull(s.awaitDiscord("#chat-sync", "**bold** text"));
            // Underscores could be read as Markdown italics, so this checks the name reaches the
            // player exactly as typed.
            s.line("discord say #chat-sync bob see snake_case_name");
            assertNotNull(s.awaitPrinted("[Steve]", "see snake_case_name"));
        }
    }

    /** Join, death and leave messages. */
    @Test
    void joinDeathAndLeave() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            s.line("join Steve");
            assertNotNull(s.awaitDiscord("#joins-deaths", "Steve", "joined"));
            s.line("die Steve Steve fell from a high place");
            assertNotNull(s.awaitDiscord("#joins-deaths", "Steve fell from a high place"));
            s.line("quit Steve");
            assertNotNull(s.awaitDiscord("#joins-deaths", "Steve", "left"));
        }
    }

    /** /broadcast reaches the players and the broadcast channel. */
    @Test
    void broadcast() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "module broadcasting", "plugin Vault",
                "perm Steve discordsynthesis.broadcast")) {
            s.line("join Steve");
            s.line("join Alex");
            s.line("cmd Steve /broadcast server restarts soon");
            assertNotNull(s.awaitPrinted("[Alex]", "server restarts soon"));
            assertNotNull(s.awaitDiscord("#general", "server restarts soon"));
        }
    }

    /** A player's command reaches the command-log channel. */
    @Test
    void commandLog() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder)) {
            s.line("join Steve");
            s.line("cmd Steve /spawn now");
            assertNotNull(s.awaitDiscord("#command-log", "Steve", "/spawn now"));
        }
    }

    /** A command blacklisted in a legacy config.yml stays out of the command log. */
    @Test
    void migratedCommandLogBlacklist() throws Exception {
        // A legacy line deletes features.yml and replaces config.yml with the bot token plus this
        // YAML. The "\n" starts a second top-level key, and #command-log becomes that channel's
        // id.
        try (SpigotFixture s = SpigotFixture.start(folder, "legacy CHANNELS: {COMMAND-LOG: '#command-log'}\nCOMMAND-LOG-BLACKLIST: [secretcmd]")) {
            s.line("join Steve");
            s.line("cmd Steve /secretcmd now");
            s.line("cmd Steve /spawn now");
            // Waiting for the later /spawn line gives the earlier /secretcmd time to show up, had
            // it been logged, before the negative check below.
            assertNotNull(s.awaitDiscord("#command-log", "Steve", "/spawn now"));
            assertFalse(s.discord.printed().stream().anyMatch(l -> l.contains("/secretcmd")));
        }
    }
}
