package me.nordavio.discordsynthesis.spigot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import stubs.ConfigSeed;
import stubs.discord.DiscordReplacement;
import stubs.spigot.SpigotServer;

/**
 * The Discord replacement and the Spigot stand-in with the plugin jar, in a test's folder, as
 * `stubs/run spigot` starts them. Setup lines run before start: host lines such as
 * "plugin Vault" or "perm Steve discordsynthesis.connect", and "module &lt;name&gt;" to switch a
 * module on in the seeded config.yml, "features &lt;yaml&gt;" to write features.yml, each
 * "#&lt;channel or role&gt;" in it replaced by that channel's (or role's) id, "config &lt;yaml&gt;"
 * to add top-level keys to config.yml, with the same ids, "bot &lt;key&gt;: &lt;value&gt;" to add a
 * key to config.yml's bot section, and "legacy &lt;yaml&gt;" for an old single-file config.yml
 * (UPPER-KEBAB keys, with the same ids and the bot token) in place of config.yml and features.yml.
 */
final class SpigotFixture implements AutoCloseable {
    /**
     * Milliseconds; every await in these tests gives up after 30 s.
     */
    static final long WAIT = 30_000;
    final DiscordReplacement discord;
    final SpigotServer server;
    final Path dataFolder;

    private SpigotFixture(DiscordReplacement discord, SpigotServer server, Path dataFolder) {
        this.discord = discord;
        this.server = server;
        this.dataFolder = dataFolder;
    }

    static SpigotFixture start(Path folder, String... setup) throws IOException {
        // The certificates are prepared before the replacement starts.
        DiscordReplacement.prepareCertificates(Path.of("target/discord"));
        DiscordReplacement discord = DiscordReplacement.start(Path.of("target/discord"));
        Files.createDirectories(folder.resolve("plugins"));
        // Files.copy fails if the jar is already there; each test's new folder keeps it absent.
        Files.copy(Path.of("target/DiscordSynthesis.jar"), folder.resolve("plugins/DiscordSynthesis.jar"));
        Path dataFolder = folder.resolve("plugins/DiscordSynthesis");
        // Seeded before the setup lines run, since they append to config.yml and replace or delete
        // features.yml.
        ConfigSeed.seed(dataFolder, discord);
        SpigotServer server = new SpigotServer(folder);
        List<String> modules = new ArrayList<>();
        List<String> bot = new ArrayList<>();
        for (String line : setup) {
            if (line.startsWith("module ")) {
                // "module reporting" becomes "  reporting: true", indented under modules:.
                modules.add("  " + line.substring(7) + ": true\n");
            } else if (line.startsWith("bot ")) {
                // "bot presenceCycleInterval: 1" becomes "  presenceCycleInterval: 1" under bot:.
                bot.add("  " + line.substring(4) + "\n");
            } else if (line.startsWith("features ") || line.startsWith("config ") || line.startsWith("legacy ")) {
                // "#chat-sync" becomes that channel's id, or a role's id when no channel has the
                // name; if neither exists, requireNonNullElseGet throws NullPointerException. Only
                // letters and hyphens form the name.
                String yaml = Pattern.compile("#([A-Za-z-]+)").matcher(line.substring(line.indexOf(' ') + 1))
                        .replaceAll(m -> Objects.requireNonNullElseGet(discord.channelId(m.group(1)), () -> discord.roleId(m.group(1))));
                if (line.startsWith("features ")) {
                    Files.writeString(dataFolder.resolve("features.yml"), yaml);
                } else if (line.startsWith("legacy ")) {
                    // Files.delete throws if features.yml is absent, so ConfigSeed.seed must have
                    // written it.
                    Files.delete(dataFolder.resolve("features.yml"));
                    Files.writeString(dataFolder.resolve("config.yml"), "BOT-TOKEN: '" + discord.token() + "'\n" + yaml + "\n");
                } else {
                    // Appended at the end, so these keys are top-level and come after the seeded
                    // ones.
                    Files.writeString(dataFolder.resolve("config.yml"), yaml + "\n", StandardOpenOption.APPEND);
                }
            } else {
                server.handleLine(line);
            }
        }
        Path config = dataFolder.resolve("config.yml");
        // Runs after every setup line, so their order does not matter; only a line that is exactly
        // "modules:" or "bot:" matches, so a legacy config.yml is left unchanged.
        Files.writeString(config, Files.readString(config).replace("modules:\n", "modules:\n" + String.join("", modules))
                .replace("bot:\n", "bot:\n" + String.join("", bot)));
        // Started only after all files are written, so the plugin reads the final config.
        server.start();
        return new SpigotFixture(discord, server, dataFolder);
    }

    /** A typed line: "discord ..." lines go to the replacement, the rest to the server. */
    void line(String line) {
        // handleLine returns false for lines the replacement does not take; those go to the
        // server.
        if (!discord.handleLine(line)) {
            server.handleLine(line);
        }
    }

    /** The first line the server printed (to a player or the console) holding every fragment, or null. */
    String awaitPrinted(String... fragments) throws InterruptedException {
        return await(server::printed, fragments);
    }

    /** The first line Discord printed holding every fragment, or null. */
    String awaitDiscord(String... fragments) throws InterruptedException {
        return await(discord::printed, fragments);
    }

    /**
     * Each pass rescans every printed line from the start, so a line printed before the call also
     * matches. Returns null on timeout, and callers assert on it.
     */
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

    /**
     * Only the server stops, so Discord can still show what the plugin sends while shutting down.
     */
    void stop() {
        server.stop();
    }

    @Override
    public void close() {
        server.stop();
        discord.stop();
    }
}
