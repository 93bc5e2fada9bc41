// Start of the Velocity stand-in (stubs/run velocity): the Discord replacement and the proxy in one JVM.
package stubs.velocity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import stubs.bungee.ConfigSeed;
import stubs.discord.DiscordReplacement;

/**
 * Runs from the repository root with the folder run/velocity; a first start seeds the plugin's
 * config (plugins/discordsynthesis, by the plugin's id) with the replacement's token and channel
 * ids. Arguments are lines run before start (such as "plugin luckperms"); then typed lines drive
 * the proxy, and lines starting with "discord " drive the Discord replacement.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path certificates = Path.of("run/discord");
        DiscordReplacement.prepareCertificates(certificates);
        DiscordReplacement discord = DiscordReplacement.start(certificates);
        Path folder = Path.of("run/velocity");
        Files.createDirectories(folder.resolve("plugins"));
        Files.copy(Path.of("target/DiscordSynthesis.jar"), folder.resolve("plugins/DiscordSynthesis.jar"),
                StandardCopyOption.REPLACE_EXISTING);
        ConfigSeed.seed(folder.resolve("plugins/discordsynthesis"), discord);
        VelocityProxy proxy = new VelocityProxy(folder);
        for (String line : args) {
            proxy.handleLine(line);
        }
        proxy.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; proxy.isRunning() && (line = in.readLine()) != null; ) {
            if (!line.isBlank() && !discord.handleLine(line)) {
                proxy.handleLine(line);
            }
        }
        proxy.stop();
        discord.stop();
        // JDA's threads would keep the JVM alive.
        System.exit(0);
    }
}
