package me.nordavio.discordsynthesis.bungee;

import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import stubs.bungee.BungeeProxy;
import stubs.ConfigSeed;
import stubs.discord.DiscordReplacement;

/**
 * The Discord replacement and the BungeeCord stand-in with target/DiscordSynthesis.jar in a fresh
 * proxy folder, started as stubs/run bungee starts them (the start message has reached Discord)
 * and stopped after each test. The jar's classes must not be on the test class path: the served
 * PluginManager loads the plugin through its own class loader, which asks the system one first.
 */
abstract class BungeeHostTest {
    /**
     * Milliseconds. Every wait in these tests, for the proxy or for Discord, gives up after 30
     * seconds.
     */
    static final long WAIT = 30_000;
    DiscordReplacement discord;
    BungeeProxy proxy;
    Path dataFolder;

    @BeforeEach
    void start(@TempDir Path folder) throws IOException, InterruptedException {
        Path certificates = Path.of("target/discord");
        DiscordReplacement.prepareCertificates(certificates);
        discord = DiscordReplacement.start(certificates);
        Path plugins = Files.createDirectories(folder.resolve("plugins"));
        Files.copy(Path.of("target/DiscordSynthesis.jar"), plugins.resolve("DiscordSynthesis.jar"));
        dataFolder = plugins.resolve("DiscordSynthesis");
        ConfigSeed.seed(dataFolder, discord);
        Path config = dataFolder.resolve("config.yml");
        for (String module : modules()) {
            // Each module is inserted straight after the "modules:" line. The seeded config.yml
            // must contain "modules:\n" exactly, or the replace does nothing and the module stays
            // off.
            Files.writeString(config, Files.readString(config).replace("modules:\n", "modules:\n  " + module + ": true\n"));
        }
        proxy = BungeeProxy.get();
        // BungeeProxy.get() hands out a shared proxy, so lines printed in an earlier test are
        // cleared before this one starts.
        proxy.clearPrinted();
        for (String name : otherPlugins()) {
            // The other plugins are typed in before start, so they are present when
            // DiscordSynthesis enables.
            type("plugin " + name);
        }
        proxy.start(folder);
        // An empty fragment matches any line, so this only waits for the start message to reach
        // #server-status.
        posted("#server-status", "");
    }

    /** The other plugins on the proxy (LuckPerms, PremiumVanish, PAPIProxyBridge). */
    String[] otherPlugins() {
        return new String[0];
    }

    /** The modules switched on in the seeded config.yml. */
    String[] modules() {
        return new String[0];
    }

    @AfterEach
    void stop() {
        proxy.stop();
        discord.stop();
    }

    /** Typed lines, as at the proxy's terminal. */
    void type(String... lines) {
        for (String line : lines) {
            // An unknown or rejected line fails the test and names the line.
            assertTrue(proxy.handleLine(line), line);
        }
    }

    /** The first line Discord printed in channel (before or after the call) that contains fragment. */
    String posted(String channel, String fragment) throws InterruptedException {
        // This polls every 100 ms. Earlier lines count too, so clear Discord's output first when a
        // new message must be awaited.
        for (long end = System.currentTimeMillis() + WAIT; System.currentTimeMillis() < end; Thread.sleep(100)) {
            for (String line : discord.printed()) {
                if (line.startsWith(channel + " ") && line.contains(fragment)) {
                    return line;
                }
            }
        }
        // fail always throws. The return exists only because the method must yield a String.
        return fail("nothing in " + channel + " containing \"" + fragment + "\"; Discord printed " + discord.printed());
    }
}
