package me.nordavio.discordsynthesis.bungee;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Linking, broadcasts and reports through the proxy's own commands. */
class ProxyCommandsTest extends BungeeHostTest {
    @Override
    String[] modules() {
        return new String[]{"broadcasting", "reporting", "bugReport"};
    }

    /** /connect on the proxy gives a code; Discord's /connect with it stores the link. */
    @Test
    void connectLinksByCode() throws Exception {
        type("join Steve", "perm Steve discordsynthesis.connect", "cmd Steve /connect");
        String told = proxy.awaitPrinted("code is:", WAIT);
        // String.valueOf turns a timed-out null into "null". The find then fails in assertTrue
        // instead of throwing.
        Matcher code = Pattern.compile("code is: (\\S+)").matcher(String.valueOf(told));
        assertTrue(code.find(), String.valueOf(proxy.printed()));
        discord.handleLine("discord slash alice connect code=" + code.group(1));
        // This is the offline-mode UUID the proxy gives Steve, and the link row is keyed by it.
        UUID steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8));
        String linked = null;
        // The link is polled from the database every 200 ms on a fresh connection until a
        // DiscordID appears or WAIT runs out.
        for (long end = System.currentTimeMillis() + WAIT; linked == null && System.currentTimeMillis() < end; Thread.sleep(200)) {
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dataFolder.resolve("database.db"));
                 PreparedStatement q = c.prepareStatement("SELECT DiscordID FROM ds_players WHERE ID = ?")) {
                q.setString(1, steve.toString());
                try (ResultSet r = q.executeQuery()) {
                    // No row yet keeps linked null, so the loop goes on.
                    linked = r.next() ? r.getString(1) : null;
                }
            }
        }
        assertEquals(discord.userId("alice"), linked);
    }

    /** /broadcast on the proxy reaches the other players and the broadcast channel. */
    @Test
    void broadcastReachesPlayersAndDiscord() throws InterruptedException {
        type("join Steve", "join Alex", "perm Steve discordsynthesis.broadcast", "cmd Steve /broadcast restart soon");
        // The broadcast has to reach another player, with the [Broadcast] prefix.
        assertNotNull(proxy.awaitPrinted("to Alex: [Broadcast] restart soon", WAIT), String.valueOf(proxy.printed()));
        posted("#general", "restart soon");
    }

    /** A broadcast and a bug report from the proxy's console, which has no server and no UUID; its log is mirrored to #console. */
    @Test
    void consoleBroadcastsAndReportsBug() throws InterruptedException {
        // The console has no server and no UUID, and both commands must work without either.
        type("join Steve", "console broadcast restart at 5 o'clock", "console reportbug doors stick");
        assertNotNull(proxy.awaitPrinted("to Steve: [Broadcast] restart at 5 o'clock", WAIT), String.valueOf(proxy.printed()));
        posted("#reports", "doors stick");
        // The console log mirrored to #console carries the broadcast line.
        posted("#console", "[Broadcast] restart at 5 o'clock");
    }

    /** /report on the proxy puts the report embed in #reports. */
    @Test
    void reportReachesDiscord() throws InterruptedException {
        type("join Steve", "join Alex", "perm Steve discordsynthesis.report", "cmd Steve /report Alex flying hacks");
        // The report embed names the reported player as well as the reason.
        assertTrue(posted("#reports", "flying hacks").contains("Alex"));
    }
}
