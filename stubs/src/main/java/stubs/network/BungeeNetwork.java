// Joins the BungeeCord stand-in to the Spigot backend (stubs/run network bungee).
package stubs.network;

import java.io.IOException;
import java.nio.file.Path;

import stubs.bungee.BungeeProxy;
import stubs.ConfigSeed;
import stubs.discord.DiscordReplacement;

/** The BungeeCord stand-in (one per JVM) in folder/proxy, its config seeded for the replacement. */
public final class BungeeNetwork extends Network {
    public final BungeeProxy proxy = BungeeProxy.get();
    private final Path proxyFolder;

    public BungeeNetwork(Path folder, DiscordReplacement discord) throws IOException {
        super(folder);
        proxyFolder = folder.resolve("proxy");
        ConfigSeed.seed(plugins(proxyFolder).resolve("DiscordSynthesis"), discord);
    }

    @Override
    void startProxy() {
        proxy.setBackendLink((server, channel, data) -> {
            if (server.equals(BACKEND)) {
                toBackend(channel, data);
            }
        });
        proxy.start(proxyFolder);
    }

    @Override
    void stopProxy() {
        proxy.stop();
        proxy.setBackendLink(null);
    }

    @Override
    boolean proxyLine(String line) {
        return proxy.handleLine(line);
    }

    @Override
    void toProxy(String player, String channel, byte[] data) {
        proxy.fromBackend(BACKEND, channel, data);
    }
}
