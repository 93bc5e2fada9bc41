// Stand-in for the Geyser API (not served): only the members the plugin calls.
package org.geysermc.api.connection;

import java.util.UUID;

/** A Bedrock player's connection; the host implements it. */
public interface Connection {
    UUID javaUuid();
}
