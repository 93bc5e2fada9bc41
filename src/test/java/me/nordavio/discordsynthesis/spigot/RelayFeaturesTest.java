package me.nordavio.discordsynthesis.spigot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The relay features on Spigot, each set up through features.yml. */
class RelayFeaturesTest {
    /**
     * JUnit gives each test a new empty folder, so SpigotFixture.start can copy the jar and seed
     * the config there every time.
     */
    @TempDir
    Path folder;

    /** Chat goes out through one webhook per channel, under the player's name. */
    @Test
    void webhookChat() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "features {chatSync: {type: WEBHOOK}}")) {
            s.line("join Steve");
            // The webhook appears as Steve joins, before any chat line is sent, and every later
            // line goes through it.
            assertNotNull(s.awaitPrinted("Created webhook for Chat Sync in chat-sync"));
            s.line("chat Steve first line");
            assertNotNull(s.awaitDiscord("#chat-sync webhook Steve: first line"));
            s.line("chat Steve second line");
            assertNotNull(s.awaitDiscord("#chat-sync webhook Steve: second line"));
            s.line("chat Steve &lbold&r line");
            // The &l ... &r codes come out as Markdown bold on Discord.
            assertNotNull(s.awaitDiscord("#chat-sync webhook Steve: **bold** line"));
            // Three lines went out but only one webhook may be created; making one per message
            // would give a count of 3.
            assertEquals(1, s.discord.printed().stream().filter(l -> l.contains("created in #chat-sync")).count());
        }
    }

    /** With debug logs on, the plugin's log lines reach the logging channel. */
    @Test
    void debugLogToDiscord() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder,
                "features {events: {enableLogs: true, logTypes: [DISCORD_TEXT], loggingDiscordChannelId: '#general'}}")) {
            s.line("join Steve");
            s.line("chat Steve logged line");
            // '#general' in features.yml became that channel's id, so the log line is expected in
            // #general.
            assertNotNull(s.awaitDiscord("#general", "Chat Sync (Steve) message: logged line"));
        }
    }

    /** In embed mode the chat reaches Discord as the configured embed. */
    @Test
    void embedChat() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "features {chatSync: {type: EMBED}}")) {
            s.line("join Steve");
            s.line("chat Steve embedded hello");
            // The embed prints as a single line, so the title and each field are fragments of that
            // one line.
            assertNotNull(s.awaitDiscord("#chat-sync", "[embed title=New Chat log", "| Player: Steve",
                    "| Message: embedded hello]"));
        }
    }

    /** [item] and [inv] in chat are sent as rendered PNGs with the message. */
    @Test
    void interactiveChat() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "module interactiveChat",
                "features {interactiveChat: {downloadMinecraftAssets: false}}")) {
            s.line("join Steve");
            // Slot 0 gives [item] and [inv] a non-empty item to render.
            s.server.getPlayer("Steve").getInventory().setItem(0, new ItemStack(Material.COMPASS));
            s.line("chat Steve look at [item] and [inv]");
            // Each placeholder becomes an attached file, named item_... and inventory_... and
            // ending in .png, next to the text.
            assertNotNull(s.awaitDiscord("#chat-sync", "look at [", "[file item_", ".png", "[file inventory_"));
        }
    }

    /**
     * Two linked players in voice who stand close are moved into one new proximity channel,
     * and one who walks away gets a channel of their own at the next updates, every 20 ticks, which goes once he leaves
     * voice.
     */
    @Test
    void voiceProximity() throws Exception {
        try (SpigotFixture s = SpigotFixture.start(folder, "module voiceProximity", "plugin Vault",
                "perm Steve discordsynthesis.connect", "perm Alex discordsynthesis.connect",
                "features {voice: {category: '#Minecraft'}}")) {
            link(s, "Steve", "alice");
            link(s, "Alex", "bob");
            s.line("discord voice join alice lounge");
            s.line("discord voice join bob lounge");
            // The proximity channel is created only once both linked users are in voice.
            assertNotNull(s.awaitDiscord("voice channel Proximity-1 created"));
            assertNotNull(s.awaitDiscord("alice moved to voice #Proximity-1"));
            assertNotNull(s.awaitDiscord("bob moved to voice #Proximity-1"));
            long moved = System.currentTimeMillis();
            // 500 blocks along x from Steve puts Alex out of range at the next update.
            s.line("move Alex 500 64 0");
            assertNotNull(s.awaitDiscord("bob moved to voice #Proximity-2"));
            // Updates come every 20 ticks, one second at 20 ticks per second; 10 s leaves slack
            // but still catches a much slower cycle.
            assertTrue(System.currentTimeMillis() - moved < 10_000, "updated every second");
            // Left empty while Alex stays in game, the channel goes after its first ten seconds.
            s.line("discord voice leave bob Proximity-2");
            assertNotNull(s.awaitDiscord("channel Proximity-2 deleted"));
        }
    }

    /**
     * Joins the player, reads the code /connect prints to them and redeems it with Discord's
     * /connect as the given user.
     */
    private static void link(SpigotFixture s, String player, String user) throws Exception {
        s.line("join " + player);
        s.line("cmd " + player + " /connect");
        // The code is the run of non-space characters after "code is: " in the line printed to
        // that player.
        Matcher code = Pattern.compile("code is: (\\S+)").matcher(s.awaitPrinted("[" + player + "]", "code is:"));
        assertEquals(true, code.find());
        s.line("discord slash " + user + " connect code=" + code.group(1));
    }
}
