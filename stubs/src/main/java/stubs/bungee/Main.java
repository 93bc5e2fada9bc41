// Starts the BungeeCord stand-in with the plugin and the Discord replacement: `stubs/run bungee [plugin names]`.
package stubs.bungee;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import stubs.ConfigSeed;
import stubs.discord.DiscordReplacement;

/**
 * From the repo root: the replacement on run/discord certificates, the proxy in run/bungee with
 * target/DiscordSynthesis.jar copied into its plugins folder and, on a first start, the plugin's
 * config seeded. Arguments name other plugins to put on the proxy (LuckPerms, PremiumVanish,
 * PAPIProxyBridge). Typed lines until stop or end of input; "discord ..." lines go to Discord.
 */
public final class Main {
    private static final String LINES = "join <player> [server] | switch <player> <server> | chat <player> <text>"
            + " | cmd <player> /<command> | quit <player> | tab <player> <partial command> | console <command>"
            + " | perm <player> <node> | vanish|unvanish <player> | placeholder <player> <%name%> <value>"
            + " | plugin <name> | stop | discord ...";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        DiscordReplacement discord = DiscordReplacement.start(Path.of("run/discord"));
        Path folder = Path.of("run/bungee");
        Path plugins = Files.createDirectories(folder.resolve("plugins"));
        Files.copy(Path.of("target/DiscordSynthesis.jar"), plugins.resolve("DiscordSynthesis.jar"),
                StandardCopyOption.REPLACE_EXISTING);
        ConfigSeed.seed(plugins.resolve("DiscordSynthesis"), discord);
        BungeeProxy proxy = BungeeProxy.get();
        for (String name : args) {
            proxy.handleLine("plugin " + name);
        }
        proxy.start(folder);
        System.out.println("[Bungee] proxy up in " + folder + "; lines: " + LINES);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            boolean handled = line.isBlank() || (line.trim().startsWith("discord ")
                    ? discord.handleLine(line.trim()) : proxy.handleLine(line));
            if (!handled) {
                System.out.println("[Bungee] ? lines: " + LINES);
            }
        }
        proxy.stop();
        discord.stop();
        System.exit(0);
    }
}
