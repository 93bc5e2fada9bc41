// Start of the Velocity stand-in (stubs/run velocity): the Discord replacement and the proxy in one JVM.
package stubs.velocity;

import java.nio.file.Path;

import stubs.Start;

/** Runs with the folder run/velocity; the plugin's data folder is named by its id. See {@link Start} for the lines. */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Start.run(Path.of("run/velocity"), "discordsynthesis", VelocityProxy::new, args);
    }
}
