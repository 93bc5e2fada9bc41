package me.nordavio.discordsynthesis.velocity;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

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
    private static final long WAIT = 30_000;
    private static DiscordReplacement discord;
    private VelocityProxy proxy;

    @BeforeAll
    static void startDiscord() {
        DiscordReplacement.prepareCertificates(Path.of("target/discord"));
        discord = DiscordReplacement.start(Path.of("target/discord"));
    }

    @AfterAll
    static void stopDiscord() {
        discord.stop();
    }

    @BeforeEach
    void startProxy(@TempDir Path folder) throws Exception {
        discord.clearPrinted();
        Files.createDirectories(folder.resolve("plugins"));
        Files.copy(Path.of("target/DiscordSynthesis.jar"), folder.resolve("plugins/DiscordSynthesis.jar"));
        ConfigSeed.seed(folder.resolve("plugins/discordsynthesis"), discord);
        proxy = new VelocityProxy(folder);
        proxy.start();
    }

    @AfterEach
    void stopProxy() throws Exception {
        proxy.stop();
    }

    /**
     * The first line Discord printed (old or new) that holds every fragment, or null on timeout.
     */
    private static String awaitDiscord(String... fragments) throws InterruptedException {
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
        assertNotNull(awaitDiscord("#server-status"));
        discord.clearPrinted();
        proxy.stop();
        assertNotNull(awaitDiscord("#server-status"));
    }

    @Test
    void chatAndCommandsReachDiscord() throws Exception {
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
        proxy.handleLine("join Steve");
        proxy.handleLine("cmd Steve /discord");
        String line = proxy.awaitPrinted("[click open_url http", WAIT);
        assertNotNull(line);
        assertTrue(line.startsWith("[Steve] "), line);
    }
}
