// Stand-in for the Bukkit API (not served): only the members the plugin calls.
package org.bukkit.metadata;

import java.util.List;

public interface Metadatable {
    List<MetadataValue> getMetadata(String metadataKey);
}
