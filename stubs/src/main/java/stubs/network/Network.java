// Joins a proxy stand-in and a Spigot stand-in in one JVM: plugin messages travel between them as a player's connection carries them.
package stubs.network;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bukkit.entity.Player;

import stubs.spigot.Channels;
import stubs.spigot.SpigotServer;

/**
 * A proxy with the plugin in folder/proxy and one Spigot backend with the plugin in proxy mode in
 * folder/backend, named {@link #BACKEND} in the proxy's server list. Each side loads its own copy
 * of target/DiscordSynthesis.jar through its own class loader, with its own data folder. Typed
 * lines: "join|quit &lt;player&gt;" act on both sides, "proxy ..." and "backend ..." on one.
 */
public abstract class Network {
    public static final String BACKEND = "lobby";
    public final SpigotServer backend;

    Network(Path folder) throws IOException {
        Path data = plugins(folder.resolve("backend")).resolve("DiscordSynthesis");
        if (!Files.exists(data.resolve("config.yml"))) {
            Files.createDirectories(data);
            Files.writeString(data.resolve("config.yml"), "proxyMode: true\nserverName: '" + BACKEND + "'\n");
            // Without it ConfigMigrator would take the lone config.yml for the legacy layout.
            Files.writeString(data.resolve("features.yml"), "{}\n");
        }
        backend = new SpigotServer(folder.resolve("backend"));
        channels().setProxyLink((player, channel, bytes) -> toProxy(player.getName(), channel, bytes));
    }

    /** folder/plugins holding a fresh copy of the jar. */
    static Path plugins(Path folder) throws IOException {
        Path plugins = Files.createDirectories(folder.resolve("plugins"));
        Files.copy(Path.of("target/DiscordSynthesis.jar"), plugins.resolve("DiscordSynthesis.jar"),
                StandardCopyOption.REPLACE_EXISTING);
        return plugins;
    }

    /**
     * The backend first: both sides share log4j's root logger in this JVM, and the Spigot stand-in
     * resets its appenders on start, which would drop any the proxy's plugin had added.
     */
    public void start() throws Exception {
        backend.start();
        startProxy();
    }

    public void stop() throws Exception {
        backend.stop();
        stopProxy();
    }

    /** Runs one typed line; false when it is none of this network's lines. */
    public boolean handleLine(String line) throws Exception {
        String[] w = line.trim().split(" +", 2);
        String rest = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "join" -> {
                proxyLine("join " + rest + " " + BACKEND);
                backend.handleLine("join " + rest);
            }
            // The proxy drops the player first, so what the backend sends while they quit finds no connection.
            case "quit" -> {
                proxyLine("quit " + rest);
                backend.handleLine("quit " + rest);
            }
            case "backend" -> backend.handleLine(rest);
            case "proxy" -> {
                return proxyLine(rest);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Bytes the proxy sends to the backend reach its channel listeners through a player on it. */
    void toBackend(String channel, byte[] data) {
        Player player = backend.getOnlinePlayers().stream().findFirst().orElse(null);
        if (player == null) {
            System.out.println("[network] no player on " + BACKEND + " to carry a message on " + channel);
        } else {
            channels().receive(channel, player, data);
        }
    }

    private Channels channels() {
        return (Channels) backend.getMessenger();
    }

    abstract void startProxy() throws Exception;

    abstract void stopProxy() throws Exception;

    abstract boolean proxyLine(String line) throws Exception;

    /** Bytes the backend sends through the named player reach the proxy from the backend's connection. */
    abstract void toProxy(String player, String channel, byte[] data);
}
