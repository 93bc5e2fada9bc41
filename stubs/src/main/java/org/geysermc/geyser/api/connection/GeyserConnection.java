// Stand-in for the Geyser API (not served): only the members the plugin calls.
package org.geysermc.geyser.api.connection;

import org.geysermc.api.connection.Connection;

public interface GeyserConnection extends Connection {
}
