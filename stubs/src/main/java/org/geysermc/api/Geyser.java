// Stand-in for the Geyser API (not served): only the members the plugin calls.
package org.geysermc.api;

/** Holds the running Geyser API; whoever plays Geyser sets it. */
public final class Geyser {
    private static Object api;

    private Geyser() {
    }

    /** Null while Geyser is not running. */
    public static <T> T api(Class<T> type) {
        // Geyser's own api() throws when unset instead.
        return type.cast(api);
    }

    public static void set(Object api) {
        Geyser.api = api;
    }
}
