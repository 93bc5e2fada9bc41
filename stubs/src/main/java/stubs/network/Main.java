// Starts a proxy and a Spigot backend in proxy mode, joined, with the Discord replacement: `stubs/run network bungee|velocity`.
package stubs.network;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import stubs.discord.DiscordReplacement;

/**
 * From the repo root: the replacement on run/discord certificates and the network in
 * run/network-&lt;mode&gt;. Typed lines until stop or end of input; "discord ..." lines go to Discord.
 */
public final class Main {
    private static final String LINES = "join|quit <player> (on both) | proxy <proxy line> | backend <server line>"
            + " (e.g. backend die <player>, backend advancement <player> <key>) | stop | discord ...";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        String mode = args.length > 0 ? args[0] : "";
        if (!mode.equals("bungee") && !mode.equals("velocity")) {
            System.err.println("usage: stubs/run network bungee|velocity");
            System.exit(2);
        }
        Path certificates = Path.of("run/discord");
        DiscordReplacement.prepareCertificates(certificates);
        DiscordReplacement discord = DiscordReplacement.start(certificates);
        Path folder = Path.of("run/network-" + mode);
        Network network = mode.equals("bungee") ? new BungeeNetwork(folder, discord) : new VelocityNetwork(folder, discord);
        network.start();
        System.out.println("[network] " + mode + " proxy and backend " + Network.BACKEND + " up in " + folder + "; lines: " + LINES);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            boolean handled = line.isBlank() || (line.trim().startsWith("discord ")
                    ? discord.handleLine(line.trim()) : network.handleLine(line));
            if (!handled) {
                System.out.println("[network] ? lines: " + LINES);
            }
        }
        network.stop();
        discord.stop();
        // JDA's threads would keep the JVM alive.
        System.exit(0);
    }
}
