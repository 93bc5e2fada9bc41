package me.nordavio.discordsynthesis.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.discord.DiscordReplacement;
import stubs.network.Network;

/**
 * The network jobs: a proxy and a Spigot backend in proxy mode, each with the
 * plugin jar, joined as a player's connection carries their plugin messages (stubs/run network).
 * The proxy has the reporting module on; Alex joins both sides before each test.
 */
abstract class NetworkJobsTest {
    static final long WAIT = 30_000;
    DiscordReplacement discord;
    Network network;
    @TempDir
    Path folder;

    abstract Network network(Path folder, DiscordReplacement discord) throws Exception;

    /** The proxy plugin's data folder name under folder/proxy/plugins. */
    abstract String proxyDataFolder();

    @BeforeEach
    void start() throws Exception {
        DiscordReplacement.prepareCertificates(Path.of("target/discord"));
        discord = DiscordReplacement.start(Path.of("target/discord"));
        network = network(folder, discord);
        Path config = folder.resolve("proxy/plugins").resolve(proxyDataFolder()).resolve("config.yml");
        Files.writeString(config, Files.readString(config).replace("modules:\n", "modules:\n  reporting: true\n"));
        network.start();
        assertNotNull(await(discord::printed, "#server-status"));
        line("join Alex");
    }

    @AfterEach
    void stop() throws Exception {
        network.stop();
        discord.stop();
    }

    /** A death on the backend reaches Discord through the proxy. */
    @Test
    void backendDeathReachesDiscord() throws Exception {
        line("backend die Alex Alex fell from a high place");
        assertNotNull(await(discord::printed, "#joins-deaths", "Alex fell from a high place"), String.valueOf(discord.printed()));
    }

    /** After /ds reload on the proxy, a backend death still reaches Discord. */
    @Test
    void backendDeathReachesDiscordAfterProxyReload() throws Exception {
        line("proxy console ds reload");
        line("backend die Alex Alex fell from a high place");
        assertNotNull(await(discord::printed, "#joins-deaths", "Alex fell from a high place"), String.valueOf(discord.printed()));
    }

    /**
     * Five seconds after the first join the backend asks for its four configurations and applies the answers; a
     * second join within those seconds does not ask again.
     */
    @Test
    void backendGetsItsConfigFromTheProxy() throws Exception {
        long joined = System.currentTimeMillis();
        line("join Steve");
        assertNotNull(await(network.backend::printed, "proxy_config_request | 2 | lobby | config"));
        assertTrue(System.currentTimeMillis() - joined >= 4_000, "asked before the delay");
        for (String config : List.of("core config", "channels config", "features config", "messages config")) {
            assertNotNull(await(network.backend::printed, "Updated " + config + " from proxy"), String.valueOf(network.backend.printed()));
        }
        assertEquals(1, network.backend.printed().stream().filter(l -> l.contains("proxy_config_request | 2 | lobby | config")).count());
    }

    /** A messages file too large for one plugin message is answered with a failure, not left unanswered. */
    @Test
    void backendIsAnsweredWhenItsMessagesAreTooLarge() throws Exception {
        Path messages = folder.resolve("proxy/plugins").resolve(proxyDataFolder()).resolve("messages.yml");
        Files.writeString(messages, Files.readString(messages).replace("Click here to join", "Join ".repeat(14_000)));
        line("proxy console ds reload");
        assertNotNull(await(network.backend::printed, "Failed to retrieve config from proxy: messages"), String.valueOf(network.backend.printed()));
    }

    /** /reports typed on the proxy opens the reports GUI on the backend, with the open report. */
    @Test
    void reportsOnTheProxyOpenTheGuiOnTheBackend() throws Exception {
        seedReports();
        line("proxy perm Alex discordsynthesis.reports.manage");
        line("proxy cmd Alex /reports");
        String opened = await(network.backend::printed, "[Alex] opened");
        assertNotNull(opened, String.valueOf(network.backend.printed()));
        assertTrue(opened.contains("Griefer") && !opened.contains("Cheater"), opened);
    }

    /** /reports resolved on the proxy opens the GUI of resolved reports only. */
    @Test
    void reportsResolvedListsOnlyResolved() throws Exception {
        seedReports();
        line("proxy perm Alex discordsynthesis.reports.manage");
        line("proxy cmd Alex /reports resolved");
        String opened = await(network.backend::printed, "[Alex] opened");
        assertNotNull(opened, String.valueOf(network.backend.printed()));
        assertTrue(opened.contains("Cheater") && !opened.contains("Griefer"), opened);
    }

    /** One OPEN report against Griefer and one RESOLVED by Mod against Cheater, in the backend's database. */
    private void seedReports() throws Exception {
        Path database = folder.resolve("backend/plugins/DiscordSynthesis/database.db");
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + database);
             PreparedStatement insert = c.prepareStatement(
                     "INSERT INTO ds_reports (Reporter, Reported, Reason, Server, Status, ClaimedBy, CreatedAt) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            for (String[] report : List.of(new String[]{"Griefer", "OPEN", null}, new String[]{"Cheater", "RESOLVED", "Mod"})) {
                insert.setString(1, "Bob");
                insert.setString(2, report[0]);
                insert.setString(3, "reason");
                insert.setString(4, Network.BACKEND);
                insert.setString(5, report[1]);
                insert.setString(6, report[2]);
                insert.setLong(7, System.currentTimeMillis());
                insert.executeUpdate();
            }
        }
    }

    private void line(String line) throws Exception {
        assertTrue(network.handleLine(line), line);
    }

    private static String await(Supplier<List<String>> printed, String... fragments) throws InterruptedException {
        for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (String line : printed.get()) {
                if (Arrays.stream(fragments).allMatch(line::contains)) {
                    return line;
                }
            }
        }
        return null;
    }
}
