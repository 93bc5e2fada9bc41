package me.nordavio.discordsynthesis.velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ConfigSeed;
import stubs.discord.DiscordReplacement;
import stubs.velocity.VelocityProxy;

/**
 * The Velocity jobs, run through the plugin jar as the stand-in proxy loads it, against the
 * Discord replacement. Each test gets a fresh proxy folder with a seeded config.
 */
class VelocityJobsTest {
    /**
     * Upper bound in milliseconds for every wait in these tests.
     */
    private static final long WAIT = 30_000;
    /**
     * One Discord replacement serves all tests. seedProxy clears its lines so that earlier tests
     * cannot satisfy a wait.
     */
    private static DiscordReplacement discord;
    private Path folder;
    private VelocityProxy proxy;

    @BeforeAll
    static void startDiscord() {
        // Certificates go into target/discord before the replacement starts there.
        DiscordReplacement.prepareCertificates(Path.of("target/discord"));
        discord = DiscordReplacement.start(Path.of("target/discord"));
    }

    @AfterAll
    static void stopDiscord() {
        discord.stop();
    }

    @BeforeEach
    void seedProxy(@TempDir Path folder) throws Exception {
        this.folder = folder;
        discord.clearPrinted();
        Files.createDirectories(folder.resolve("plugins"));
        // Needs the built jar in target, since Files.copy throws if it is missing.
        Files.copy(Path.of("target/DiscordSynthesis.jar"), folder.resolve("plugins/DiscordSynthesis.jar"));
        ConfigSeed.seed(folder.resolve("plugins/discordsynthesis"), discord);
    }

    /**
     * Starts the proxy after the setup lines: "module &lt;name&gt;" switches a module on in
     * config.yml, any other line is a host line such as "plugin premiumvanish".
     */
    private void start(String... setup) throws Exception {
        // The proxy is created before the setup loop so that host lines apply before start.
        proxy = new VelocityProxy(folder);
        StringBuilder modules = new StringBuilder("modules:\n");
        for (String line : setup) {
            if (line.startsWith("module ")) {
                // For example, "module linkRequired" becomes the line "  linkRequired: true" under
                // modules.
                modules.append("  ").append(line.substring(7)).append(": true\n");
            } else {
                proxy.handleLine(line);
            }
        }
        Path config = folder.resolve("plugins/discordsynthesis/config.yml");
        // The module lines go right after the "modules:" header. If the seeded config lacked that
        // exact text, no module would be switched on.
        Files.writeString(config, Files.readString(config).replace("modules:\n", modules));
        proxy.start();
    }

    @AfterEach
    void stopProxy() throws Exception {
        // Null when a test failed before start.
        if (proxy != null) {
            proxy.stop();
        }
    }

    /**
     * The first line Discord printed (old or new) that holds every fragment, or null on timeout.
     */
    private static String awaitDiscord(String... fragments) throws InterruptedException {
        // Polls every 100 ms. Lines printed before the call count too, so callers clear first when
        // an earlier match must not count.
        for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (String line : discord.printed()) {
                if (Arrays.stream(fragments).allMatch(line::contains)) {
                    return line;
                }
            }
        }
        return null;
    }

    @Test
    void startAndStopMessagesReachTheStatusChannel() throws Exception {
        start();
        assertNotNull(awaitDiscord("#server-status"));
        // Clearing keeps the start message from answering the wait for the stop message.
        discord.clearPrinted();
        proxy.stop();
        assertNotNull(awaitDiscord("#server-status"));
    }

    @Test
    void chatAndCommandsReachDiscord() throws Exception {
        start();
        proxy.handleLine("join Steve");
        proxy.handleLine("chat Steve hello from velocity");
        proxy.handleLine("cmd Steve /spawn now");
        assertNotNull(awaitDiscord("#chat-sync", "hello from velocity"));
        assertNotNull(awaitDiscord("#command-log", "Steve", "/spawn now"));
        // Neither was taken by the plugin, so both went on to the backend.
        assertNotNull(proxy.awaitPrinted("[server lobby] chat from Steve: hello from velocity", WAIT));
        assertNotNull(proxy.awaitPrinted("[server lobby] command from Steve: /spawn now", WAIT));
    }

    @Test
    void joinSwitchAndLeaveReachDiscord() throws Exception {
        start();
        proxy.handleLine("join Steve");
        assertNotNull(awaitDiscord("#joins-deaths", "Steve"));
        proxy.handleLine("switch Steve survival");
        assertNotNull(awaitDiscord("#joins-deaths", "Steve", "lobby", "survival"));
        discord.clearPrinted();
        proxy.handleLine("quit Steve");
        assertNotNull(awaitDiscord("#joins-deaths", "Steve"));
    }

    @Test
    void discordCommandAnswersThePlayer() throws Exception {
        start();
        proxy.handleLine("join Steve");
        proxy.handleLine("cmd Steve /discord");
        // The /discord answer carries an open_url click.
        String line = proxy.awaitPrinted("[click open_url http", WAIT);
        assertNotNull(line);
        assertTrue(line.startsWith("[Steve] "), line);
    }

    /**
     * The first match of regex's group 1 in the first line the proxy printed that holds fragment.
     */
    private String codeIn(String fragment, String regex) throws InterruptedException {
        String line = proxy.awaitPrinted(fragment, WAIT);
        assertNotNull(line);
        // find() is used, so the code may sit anywhere in the line.
        Matcher code = Pattern.compile(regex).matcher(line);
        assertTrue(code.find(), line);
        return code.group(1);
    }

    /** The Discord id the database links to Steve, waiting for the link to be stored. */
    private String steveDiscordId() throws Exception {
        // The offline-mode UUID the proxy gives Steve, by which ds_players is keyed.
        String steve = UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)).toString();
        for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; Thread.sleep(200)) {
            // A fresh connection is opened on each poll. A row with a null or blank DiscordID
            // counts as not linked yet.
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + folder.resolve("plugins/discordsynthesis/database.db"));
                 PreparedStatement q = c.prepareStatement("SELECT DiscordID FROM ds_players WHERE ID = ?")) {
                q.setString(1, steve);
                try (ResultSet r = q.executeQuery()) {
                    if (r.next() && r.getString(1) != null && !r.getString(1).isBlank()) {
                        return r.getString(1);
                    }
                }
            }
        }
        return null;
    }

    /** /connect on the proxy gives a code; Discord's /connect with it stores the link. */
    @Test
    void linkingByCode() throws Exception {
        start();
        proxy.handleLine("join Steve");
        proxy.handleLine("perm Steve discordsynthesis.connect");
        proxy.handleLine("cmd Steve /connect");
        // The first line sent to Steve is expected to carry the code.
        discord.handleLine("discord slash alice connect code=" + codeIn("[Steve] ", "code is: (\\S+)"));
        assertEquals(discord.userId("alice"), steveDiscordId());
    }

    /** An unlinked player is kicked with a code; once it is redeemed in Discord, they get in. */
    @Test
    void requiredLinking() throws Exception {
        start("module linkRequired");
        proxy.handleLine("join Steve");
        discord.handleLine("discord slash alice connect code=" + codeIn("[Steve] Use /connect", "/connect (\\S+)"));
        assertEquals(discord.userId("alice"), steveDiscordId());
        proxy.handleLine("join Steve");
        // A fixed pause is needed because the check is for an absence: only the first, unlinked
        // join may end in a disconnect.
        Thread.sleep(2000);
        assertEquals(1, proxy.printed().stream().filter(line -> line.startsWith("[Steve] disconnected")).count());
    }

    /**
     * A linked player's login is held, their chat going neither on nor to
     * Discord, until /pin with the DM's code.
     */
    @Test
    void authorizationByPin() throws Exception {
        start("module authorization");
        proxy.handleLine("join Steve");
        proxy.handleLine("console ds link Steve " + discord.userId("alice"));
        assertNotNull(proxy.awaitPrinted("Successfully linked", WAIT));
        // Quitting and rejoining sends the now-linked login through authorization.
        proxy.handleLine("quit Steve");
        proxy.handleLine("join Steve");
        // orElseThrow fails the test when the DM holds no /pin code.
        String code = Pattern.compile("/pin (\\w+)").matcher(awaitDiscord("DM to alice", "btnAllow")).results()
                .findFirst().orElseThrow().group(1);
        assertNotNull(proxy.awaitPrinted("[Steve] DiscordSynthesis > This login must be authorized", WAIT));
        // This chat is sent while the login is held, and must reach neither the backend nor
        // Discord.
        proxy.handleLine("chat Steve let me in, my /pin is coming");
        proxy.handleLine("cmd Steve /pin " + code);
        assertNotNull(proxy.awaitPrinted("[Steve] DiscordSynthesis > Your login has been authorized", WAIT));
        // A 1 ms wait only scans lines already printed, which would include the held chat if it
        // had passed.
        assertNull(proxy.awaitPrinted("chat from Steve: let me in", 1));
        assertNull(discord.awaitPrinted("let me in", 1));
    }

    /** With PremiumVanish, vanishing is announced as a leave and appearing as a join. */
    @Test
    void vanishAndAppear() throws Exception {
        start("plugin premiumvanish");
        proxy.handleLine("join Alex");
        assertNotNull(awaitDiscord("#joins-deaths", "Alex", "joined"));
        discord.clearPrinted();
        proxy.handleLine("vanish Alex");
        assertNotNull(awaitDiscord("#joins-deaths", "Alex", "left"));
        proxy.handleLine("unvanish Alex");
        assertNotNull(awaitDiscord("#joins-deaths", "Alex", "joined"));
    }

    /** The quit of a vanished player is not posted. */
    @Test
    void vanishedQuitIsNotPosted() throws Exception {
        start("plugin premiumvanish");
        proxy.handleLine("join Ghost");
        assertNotNull(awaitDiscord("#joins-deaths", "Ghost", "joined"));
        proxy.handleLine("vanish Ghost");
        assertNotNull(awaitDiscord("#joins-deaths", "Ghost", "left"));
        discord.clearPrinted();
        proxy.handleLine("quit Ghost");
        // Within 3 s, no line naming Ghost may appear.
        assertNull(discord.awaitPrinted("Ghost", 3_000));
    }

    /** /broadcast reaches the players and the broadcast channel. */
    @Test
    void broadcast() throws Exception {
        start("module broadcasting");
        proxy.handleLine("join Steve");
        proxy.handleLine("join Alex");
        proxy.handleLine("perm Steve discordsynthesis.broadcast");
        proxy.handleLine("cmd Steve /broadcast server restarts soon");
        assertNotNull(proxy.awaitPrinted("[Alex] [Broadcast] server restarts soon", WAIT));
        assertNotNull(awaitDiscord("#general", "server restarts soon"));
    }

    /** /report puts the report embed in #reports. */
    @Test
    void report() throws Exception {
        start("module reporting");
        proxy.handleLine("join Steve");
        proxy.handleLine("join Alex");
        proxy.handleLine("perm Steve discordsynthesis.report");
        proxy.handleLine("cmd Steve /report Alex flying hacks");
        // The number is #1 because each test starts with a fresh database.
        assertNotNull(awaitDiscord("#reports", "Report #1", "Alex", "flying hacks"));
    }
}
