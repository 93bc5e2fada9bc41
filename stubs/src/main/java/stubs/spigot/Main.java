// Start of the Spigot stand-in (stubs/run spigot): the Discord replacement and the server in one JVM.
package stubs.spigot;

import java.nio.file.Path;

import stubs.Start;

/** Runs with the server folder run/spigot; see {@link Start} for the lines. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Start.run(Path.of("run/spigot"), "DiscordSynthesis", SpigotServer::new, args);
    }
}
