// Stand-in for the Geyser API (not served): only the members the plugin calls.
package org.geysermc.geyser.api;

import java.util.List;

import org.geysermc.api.Geyser;
import org.geysermc.geyser.api.connection.GeyserConnection;

/** Geyser's API; the host implements it and hands it to {@link Geyser#set}. */
public interface GeyserApi {
    List<? extends GeyserConnection> onlineConnections();

    static GeyserApi api() {
        return Geyser.api(GeyserApi.class);
    }
}
