// Shared start of the stand-in Spigot server and Velocity proxy (not a stand-in itself).
package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.Function;

import stubs.discord.DiscordReplacement;

/**
 * Runs from the repository root: the Discord replacement on run/discord certificates, and a host
 * in its folder with target/DiscordSynthesis.jar copied into plugins/ and, on a first start, the
 * plugin's config seeded. Arguments are lines run before start (such as "plugin Vault"); then
 * typed lines drive the host, and lines starting with "discord " drive the Discord replacement,
 * until "stop" or the end of input.
 */
public final class Start {
    /** What a host offers its start. */
    public interface Host {
        void handleLine(String line);

        void start() throws Exception;

        boolean isRunning();

        void stop() throws Exception;
    }

    private Start() {
    }

    /** The data folder is named as the host names the plugin: by plugin.yml's name or by the Velocity id. */
    public static void run(Path folder, String dataFolder, Function<Path, Host> create, String[] args) throws Exception {
        Path certificates = Path.of("run/discord");
        DiscordReplacement.prepareCertificates(certificates);
        DiscordReplacement discord = DiscordReplacement.start(certificates);
        Files.createDirectories(folder.resolve("plugins"));
        Files.copy(Path.of("target/DiscordSynthesis.jar"), folder.resolve("plugins/DiscordSynthesis.jar"),
                StandardCopyOption.REPLACE_EXISTING);
        ConfigSeed.seed(folder.resolve("plugins").resolve(dataFolder), discord);
        Host host = create.apply(folder);
        for (String line : args) {
            host.handleLine(line);
        }
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; host.isRunning() && (line = in.readLine()) != null; ) {
            if (!line.isBlank() && !discord.handleLine(line)) {
                host.handleLine(line);
            }
        }
        host.stop();
        discord.stop();
        // JDA's threads would keep the JVM alive.
        System.exit(0);
    }
}
