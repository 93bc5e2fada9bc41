// Start of the Spigot stand-in (stubs/run spigot): the Discord replacement and the server in one JVM.
package stubs.spigot;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import stubs.bungee.ConfigSeed;
import stubs.discord.DiscordReplacement;

/**
 * Runs from the repository root with the server folder run/spigot. Arguments are lines run
 * before start (such as "plugin Vault"); then typed lines drive the server, and lines starting
 * with "discord " drive the Discord replacement, until "stop" or the end of input.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path certificates = Path.of("run/discord");
        DiscordReplacement.prepareCertificates(certificates);
        DiscordReplacement discord = DiscordReplacement.start(certificates);
        Path folder = Path.of("run/spigot");
        Files.createDirectories(folder.resolve("plugins"));
        Files.copy(Path.of("target/DiscordSynthesis.jar"), folder.resolve("plugins/DiscordSynthesis.jar"),
                StandardCopyOption.REPLACE_EXISTING);
        ConfigSeed.seed(folder.resolve("plugins/DiscordSynthesis"), discord);
        SpigotServer server = new SpigotServer(folder);
        for (String line : args) {
            server.handleLine(line);
        }
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; server.isRunning() && (line = in.readLine()) != null; ) {
            if (!line.isBlank() && !discord.handleLine(line)) {
                server.handleLine(line);
            }
        }
        server.stop();
        discord.stop();
        // JDA's threads would keep the JVM alive.
        System.exit(0);
    }
}
